/*
 * Shows the signed-in user's profile: onCreate reads the stored user name, initView binds the
 * views and icon font, then dataLoad fetches the user's picture and a bind status on a background
 * thread and hands them to a handler that updates the views on the UI thread. Tapping the picture
 * opens SettingUserPictureActivity with the current picture, and a result code of 300 brings new
 * picture bytes back into onActivityResult. The exit button clears login info and restarts at
 * LoginActivity in a fresh task.
 */
package com.jalderen.app.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.jalderen.app.R;
import com.jalderen.app.api.ApiClient;
import com.jalderen.app.common.ImageUtils;
import com.jalderen.app.common.ItemHandler;
import com.jalderen.app.context.AppConfig;
import com.jalderen.app.context.AppContext;
import com.jalderen.app.widget.CircleImageView;

import java.io.Serializable;

/**
 *
 * @Description 个人信息界面
 */
public class UserInfoActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView tvBack;
	private TextView tvWx;
	private TextView tvName;
	private TextView tvNick;
	private CircleImageView img;
	private String userName;
	private Context context = null;
	private View viewOut;
	private AppContext appContext;
	private AppConfig app;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.uesrinfo_activity);
		context = this;
		// The name must be read before initView runs, because initView writes it into tvName.
		userName = AppConfig.getAppConfig(context).get("userName");
		initView();
	}

	/** 接收图片 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only resultCode is tested, not requestCode; the new picture arrives as a byte array
		// under the userPicDatas extra.
		if (resultCode == 300) {
			byte[] userPicDatas = (byte[]) data
					.getSerializableExtra("userPicDatas");
			if (userPicDatas != null) {
				Bitmap bitmapUser = BitmapFactory.decodeByteArray(userPicDatas,
						0, userPicDatas.length, null);
				// The bitmap shown so far is recycled before it is replaced, so its pixel memory
				// is freed at once instead of waiting for garbage collection.
				BitmapDrawable drawable = (BitmapDrawable) img.getDrawable();
				Bitmap bmpTmp = drawable.getBitmap();
				if (null != bmpTmp && !bmpTmp.isRecycled()) {
					bmpTmp.recycle();
				}
				img.setImageBitmap(bitmapUser);
			}
		}

	}

	private void initView() {
		appContext = ((AppContext) getApplication());
		// The font is loaded before any view uses it; tvBack and tvWx draw their glyphs from it.
		iconfont = Typeface
				.createFromAsset(getAssets(), "iconfont/icomoon.ttf");
		img = (CircleImageView) findViewById(R.id.user_iv_user);
		tvBack = (TextView) findViewById(R.id.user_back);
		tvWx = (TextView) findViewById(R.id.user_tv_wx);
		tvName = (TextView) findViewById(R.id.user_tv_name);
		tvNick = (TextView) findViewById(R.id.user_tv_nick);
		tvName.setText(userName);
		viewOut = findViewById(R.id.user_out_btn);
		tvBack.setTypeface(iconfont);
		tvWx.setTypeface(iconfont);
		tvBack.setOnClickListener(this);
		img.setOnClickListener(this);
		viewOut.setOnClickListener(this);
		// Called last, so the handler and thread it creates find every view field already bound.
		dataLoad();
	}

	private void dataLoad() {
		final ItemHandler handler = new ItemHandler(this) {
			// Runs the view updates posted by the worker thread below. With an empty bundle,
			// isBind reads false and the picture is left as it was.
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Bundle data = msg.getData();
				boolean isBind = data.getBoolean("isBind");
				if (isBind) {
					tvWx.setTextColor(context.getResources().getColor(
							R.color.main_weixin));
				} else {
					tvWx.setTextColor(context.getResources().getColor(
							R.color.divider_line));
				}
				byte[] pictBytes = data.getByteArray("pictBytes");
				if (null != pictBytes) {
					Bitmap bitmap = BitmapFactory.decodeByteArray(pictBytes, 0,
							pictBytes.length, null);
					img.setImageBitmap(bitmap);
				}
				Log.i("mylog", "请求结果-->" + isBind);
			}
		};

		new Thread() {
			public void run() {
				Message msg = new Message();
				ApiClient api = new ApiClient();
				// Any failure in the calls below leaves msg without data, yet it is still sent so
				// the handler runs.
				try {
					String userName = AppConfig.getAppConfig(context).get(
							"userName");
					Bitmap pictureBitmap = api
							.getUserPicture(userName, context);
					boolean isBind = api.isBinded(userName);
					int isActive = api.isActive(context);
					Bundle data = new Bundle();
					if (null != pictureBitmap) {
						// A null picture puts no pictBytes key, so the handler keeps the current
						// image.
						byte[] pictBytes = ImageUtils
								.bitmapToBytes(pictureBitmap);
						data.putByteArray("pictBytes", pictBytes);
					}
					data.putBoolean("isBind", isBind);
					data.putInt("active", isActive);
					msg.setData(data);
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_back:
			finish();
			break;
		case R.id.user_iv_user:
			BitmapDrawable drawable = (BitmapDrawable) img.getDrawable();
			Bitmap bmpTmp = drawable.getBitmap();
			Intent intent = new Intent(context,
					SettingUserPictureActivity.class);
			if (bmpTmp != null) {
				// The current picture is compressed with ImageUtils.compressBitmap and cast to
				// Serializable so it can travel as an intent extra; the request uses 300, the same
				// number onActivityResult tests as a result code.
				intent.putExtra("initUserPicture",
						(Serializable) ImageUtils.compressBitmap(bmpTmp, 300));
			}
			startActivityForResult(intent, 300);
			break;
		case R.id.user_out_btn:
			appContext.cleanLoginInfo();
			Intent intentto = new Intent(this, LoginActivity.class);
			// NEW_TASK with CLEAR_TASK empties the existing task, so this screen and those behind
			// it are removed and Back cannot return to the profile.
			intentto.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intentto);
			break;
		}
	}

	/**
	 * Assigned in initView; null until then.
	 */
	Typeface iconfont = null;

}
