/*
 * Lets the user pick a new avatar and upload it. The starting picture arrives as bytes in the
 * intent, picking opens a content chooser whose result is decoded into the shown bitmap, and the
 * upload button compresses that bitmap, writes it to a cache file and sends it on a worker thread.
 * The worker's result code comes back through an ItemHandler, and code 0 returns the compressed
 * bytes to the caller and closes the screen.
 */
package com.jalderen.app.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.jalderen.app.R;
import com.jalderen.app.api.ApiClient;
import com.jalderen.app.common.Constants;
import com.jalderen.app.common.ImageUtils;
import com.jalderen.app.common.ItemHandler;
import com.jalderen.app.common.UIHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.Serializable;

/**
 * 设置头像：显示传入的头像（"initUserPicture"），从相册选图，上传后以结果码300返回图片字节（"userPicDatas"）
 */
public class SettingUserPictureActivity extends BaseActivity implements View.OnClickListener {

	private static final int REQUEST_PICK = 1;

	/**
	 * The activity itself, used for toasts and for the API call on the worker thread.
	 */
	private Context context;
	private ImageView imgPicture;
	/**
	 * The last picture that decoded successfully; upload is skipped while it is null.
	 */
	private Bitmap bitmap;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_user_picture);
		context = this;
		imgPicture = (ImageView) findViewById(R.id.id_clipImageLayout);
		findViewById(R.id.id_action_loadPicture).setOnClickListener(this);
		findViewById(R.id.id_action_clip).setOnClickListener(this);
		findViewById(R.id.id_action_pictureCancel).setOnClickListener(this);
		// A byte array is Serializable, so it can be read this way; with no extra the view stays
		// empty.
		byte[] datas = (byte[]) getIntent().getSerializableExtra("initUserPicture");
		if (datas != null) {
			showPicture(BitmapFactory.decodeByteArray(datas, 0, datas.length));
		}
	}

	private void showPicture(Bitmap bmp) {
		// A failed decode yields null, which is ignored so the previous picture stays shown and
		// remains the one uploaded.
		if (bmp != null) {
			bitmap = bmp;
			imgPicture.setImageBitmap(bmp);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_action_loadPicture:	// 从相册选图
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			try {
				// The choice comes back in onActivityResult tagged with REQUEST_PICK.
				startActivityForResult(intent, REQUEST_PICK);
			} catch (ActivityNotFoundException e) {
				UIHelper.ToastMessage(context, R.string.user_photo_pickernotfoundtext);
			}
			break;
		case R.id.id_action_clip:	// 上传
			if (bitmap != null) {
				upload();
			}
			break;
		case R.id.id_action_pictureCancel:
			finish();
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Other requests, cancelled picks and results without a URI are ignored.
		if (requestCode != REQUEST_PICK || resultCode != RESULT_OK || data == null || data.getData() == null)
			return;
		Uri uri = data.getData();
		try {
			InputStream in = getContentResolver().openInputStream(uri);
			try {
				showPicture(BitmapFactory.decodeStream(in));
			} finally {
				// Closing in finally releases the stream even if decoding throws.
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 压缩后写入缓存文件，在工作线程上传；服务器返回0表示成功
	 */
	private void upload() {
		// Compression runs on the calling thread before the worker starts, so the file and the
		// returned intent carry the same bytes.
		final byte[] datas = ImageUtils.compressBitmap(bitmap, Constants.USER_PICTURE_COMPRESSSIZE);
		final ItemHandler handler = new ItemHandler(this) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					// The caller reads result code 300 and the userPicDatas extra; the byte array
					// is passed as a Serializable.
					setResult(300, new Intent().putExtra("userPicDatas", (Serializable) datas));
					UIHelper.ToastMessage(context, R.string.user_pic_set_success);
					finish();
				} else {
					UIHelper.ToastMessage(context, "头像上传失败");
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				// Starts at -1 so an exception before the server answers reports failure.
				msg.what = -1;
				try {
					// A timestamped name gives each attempt its own cache file.
					String fileName = "userPic_" + System.currentTimeMillis() + ".jpg";
					File file = new File(getCacheDir(), fileName);
					FileOutputStream fos = new FileOutputStream(file);
					try {
						fos.write(datas);
					} finally {
						fos.close();
					}
					// The client's code goes to the handler as is.
					msg.what = new ApiClient().updateUserPicture(file, fileName, context);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Sent after both the normal and the exception path, so the handler answers each
				// upload once.
				handler.sendMessage(msg);
			}
		}.start();
	}
}
