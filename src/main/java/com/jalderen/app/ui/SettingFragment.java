/*
 * Runs the settings page: the user's name and picture, a colour showing whether the account is
 * bound, a fan-status toggle button, an update button, and links to user info, help, about and the
 * picture editor. Each refresh starts dataLoad and isUpdate. A refresh happens from onResume while
 * the fragment is visible, or from setUserVisibleHint(true) once the view exists. Both loads run
 * on background threads and post to ItemHandlers that update the views. activeFlag holds the
 * opposite of the server's current fan state, so each tap of the toggle requests the other state.
 * Results from the picture editor replace the shown picture.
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
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.jalderen.app.R;
import com.jalderen.app.api.ApiClient;
import com.jalderen.app.common.ImageUtils;
import com.jalderen.app.common.ItemHandler;
import com.jalderen.app.common.UpdateManager;
import com.jalderen.app.context.AppConfig;
import com.jalderen.app.context.AppContext;
import com.jalderen.app.widget.CircleImageView;

import java.io.Serializable;

public class SettingFragment extends Fragment implements View.OnClickListener {
	
	private Context context = null;
	Typeface iconfont = null;
	private TextView tvWx, tvBack, tvTitle, tvDetail, tvQa, tvDetail2,
			tvName,tvDetail3;
	private Button btnUpdate,btnActive;
	private View viewUpdate, viewQa, viewAbout,viewClick;
	private AppConfig app;
	private AppContext appContext;
	private String userName;
	private CircleImageView imgUser;
	/**
	 * Static, so this refresh counter is shared by every instance of the fragment.
	 */
	private static int freshTime = 0;
	private View view;
	/**
	 * Value sent by setAction on the next tap of the toggle; it starts at 0 and is set after each
	 * load to the opposite of the state the server reports.
	 */
	private int activeFlag=0;//1成为，-1取消
	ApiClient api = new ApiClient();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.setting_activity, container, false);
		context = getActivity();
		// Read once here for the name label; dataLoad reads it again from AppConfig inside its
		// thread.
		userName = AppConfig.getAppConfig(context).get("userName");
		initView();
		return view;
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		tvWx = (TextView) view.findViewById(R.id.set_tv_wx);
		tvBack = (TextView) view.findViewById(R.id.set_back);
		tvTitle = (TextView) view.findViewById(R.id.set_tv_title);
		tvDetail = (TextView) view.findViewById(R.id.set_info_detail);
		tvDetail2 = (TextView) view.findViewById(R.id.set_info_detail2);
		tvDetail3 = (TextView) view.findViewById(R.id.set_info_detail3);
		tvQa = (TextView) view.findViewById(R.id.tv_qa);
		tvName = (TextView) view.findViewById(R.id.set_tv_user);
		viewClick=view.findViewById(R.id.view_click);
		
		tvName.setText(userName);
		tvQa.setText("Q&A");
		
		btnActive=(Button) view.findViewById(R.id.set_tv_action);
		
		iconfont = Typeface.createFromAsset(context.getAssets(),
				"iconfont/icomoon.ttf");
		
		tvWx.setTypeface(iconfont);
		tvDetail.setTypeface(iconfont);
		tvDetail2.setTypeface(iconfont);
		tvDetail3.setTypeface(iconfont);
		
		btnUpdate = (Button) view.findViewById(R.id.set_btn_update);
		
		
		viewClick.setOnClickListener(this);
		viewUpdate = view.findViewById(R.id.set_linear_update);
		viewQa = view.findViewById(R.id.set_linear_qa);
		viewAbout = view.findViewById(R.id.set_linear_us);
		imgUser=(CircleImageView) view.findViewById(R.id.set_iv_user);
		
		btnActive.setOnClickListener(this);
		imgUser.setOnClickListener(this);
		viewUpdate.setOnClickListener(this);
		viewQa.setOnClickListener(this);
		viewAbout.setOnClickListener(this);
		tvDetail.setOnClickListener(this);
		
	}

	@Override
	public void onResume() {
		super.onResume();
		// In a pager the visibility hint can arrive before the view exists; the view != null check
		// in setUserVisibleHint skips that case, and this path covers it once the fragment
		// resumes.
		if (getUserVisibleHint()) {
			dataLoad();
			isUpdate();
			freshTime++;
		}

	}
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);//这里必须调用父类的方法
		// 视图还没建好时由onResume加载
		if (isVisibleToUser && view != null) {
			dataLoad();
			isUpdate();
			freshTime++;
		}
		
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Codes 200 and 300 are handled the same way: decode the returned bytes, recycle the old
		// bitmap and show the new one. The request code is not checked.
		if (resultCode == 200) {
			byte[] userPicDatas = (byte[]) data
					.getSerializableExtra("userPicDatas");
			if (userPicDatas != null) {
				Bitmap bitmapUser = BitmapFactory.decodeByteArray(
						userPicDatas, 0, userPicDatas.length, null);
				// The cast requires the current drawable to be a BitmapDrawable, as set by
				// setImageBitmap.
				BitmapDrawable  drawable = (BitmapDrawable) imgUser
						.getDrawable();
				Bitmap bmpTmp = drawable.getBitmap();
				// The old bitmap's memory is released before the swap, and the isRecycled check
				// avoids recycling it twice.
				if (bmpTmp != null && !bmpTmp.isRecycled()) {
					bmpTmp.recycle();
				}
				imgUser.setImageBitmap(bitmapUser);
			}
		}else if(resultCode==300){
			byte[] userPicDatas = (byte[]) data
					.getSerializableExtra("userPicDatas");
			if (userPicDatas != null) {
				Bitmap bitmapUser = BitmapFactory.decodeByteArray(
						userPicDatas, 0, userPicDatas.length, null);
				BitmapDrawable  drawable = (BitmapDrawable) imgUser
						.getDrawable();
				Bitmap bmpTmp = drawable.getBitmap();
				if (bmpTmp != null && !bmpTmp.isRecycled()) {
					bmpTmp.recycle();
				}
				imgUser.setImageBitmap(bitmapUser);
			}
		}
	}

	private void dataLoad() {
		ItemHandler lhandler = new ItemHandler(this) {
			@Override
			public void handleMessage(Message msg) {

				super.handleMessage(msg);
				Bundle data = msg.getData();
				// If the worker threw, the bundle is empty, so isBind reads false and active reads
				// 0: the text shows the divider colour and the toggle is hidden.
				boolean isBind = data.getBoolean("isBind");
				int active=data.getInt("active");
				if (isBind) {
					tvWx.setTextColor(context.getResources().getColor(
							R.color.main_weixin));
				} else {
					tvWx.setTextColor(context.getResources().getColor(
							R.color.divider_line));
				}
				//申花球迷展示与否
				if(active==1){
					//展示，成为申花球迷
					btnActive.setBackgroundColor(context.getResources().getColor(
							R.color.main_blue));
					btnActive.setVisibility(View.VISIBLE);
					btnActive.setText("我是申花球迷");
					activeFlag=-1;
				}else if(active==-1){
					//展示，取消申花球迷
					btnActive.setVisibility(View.VISIBLE);
					btnActive.setText("成为申花球迷");
					activeFlag=1;
				}else{
					//不展示
					btnActive.setVisibility(View.GONE);
				}
				
				
				
				// The picture changes only when bytes arrived; otherwise the current image stays.
				byte[] pictBytes = data.getByteArray("pictBytes");
				if (pictBytes != null) {
					Bitmap bitmap = BitmapFactory.decodeByteArray(pictBytes, 0,
							pictBytes.length, null);
					imgUser.setImageBitmap(bitmap);
				}
				Log.i("mylog", "请求结果-->" + isBind);
			}
		};
		Thread lThread = new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					String userName = AppConfig.getAppConfig(context).get(
							"userName");
					// Picture, binding state and fan state are fetched one after another in this
					// thread, so one exception skips all three and an empty bundle is sent.
					Bitmap pictureBitmap = api.getUserPicture(userName, context);
					boolean isBind=api.isBinded(userName);
					int isActive=api.isActive(context);
					
					Bundle data = new Bundle();
					if (pictureBitmap != null) {
						byte[] pictBytes = ImageUtils
								.bitmapToBytes(pictureBitmap);
						data.putByteArray("pictBytes", pictBytes);
					} 
					data.putBoolean("isBind",
							isBind);
					data.putInt("active", isActive);
					msg.setData(data);
				} catch (Exception e) {
					e.printStackTrace();
				}
				lhandler.sendMessage(msg);
			}
		};
		lThread.start();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.set_iv_user://个人图像
			// The cast requires the current drawable to be a BitmapDrawable. The bitmap is
			// compressed with compressBitmap and sent to the editor under request code 200.
			BitmapDrawable bmpDrawable = (BitmapDrawable) imgUser.getDrawable();
			Bitmap bmpTmp = bmpDrawable.getBitmap();
			Intent intent=new Intent(context,SettingUserPictureActivity.class);
			if(bmpTmp!=null){
				byte[] userPicDatas = ImageUtils.compressBitmap(bmpTmp, 300);
				// A byte[] is Serializable, and this cast picks the Serializable overload of
				// putExtra, matching the getSerializableExtra read in onActivityResult.
				intent.putExtra("initUserPicture", (Serializable)userPicDatas);
			}
			startActivityForResult(intent, 200);
			break;
		case R.id.set_tv_action:
			setAction(activeFlag);
			break;
		case R.id.view_click:
			intent=new Intent(context,UserInfoActivity.class);
			startActivity(intent);
			break;
		case R.id.set_info_detail:
			intent=new Intent(context,UserInfoActivity.class);
			startActivity(intent);
			break;
		case R.id.set_linear_update:
			// Same call as the background check in isUpdate, but with true instead of false.
			AppContext.Upadate(context, true);
			break;
		case R.id.set_linear_qa:
			intent = new Intent(context, SettingHelpActivity.class);
			startActivity(intent);
			break;
		case R.id.set_linear_us:
			intent = new Intent(context,
					SettingAboutActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * 判断是否需要更新
	 */
	private void isUpdate() {
		ItemHandler lhandler = new ItemHandler(this) {
			@Override
			public void handleMessage(Message msg) {

				super.handleMessage(msg);
				// The result comes from the static UpdateManager.isUpdate, set while Upadate ran
				// on the worker. A value of 0 shows the update button; any other value hides it.
				// The message's data is not read.
				if (UpdateManager.isUpdate == 0) {
					btnUpdate.setVisibility(View.VISIBLE);
				} else {
					btnUpdate.setVisibility(View.GONE);
				}
			}
		};
		Thread lThread = new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					// Runs on the worker thread, and the handler reads the static flag only after
					// this returns.
					AppContext.Upadate(context,false);
					Bundle data = new Bundle();
					msg.setData(data);
				} catch (Exception e) {
					e.printStackTrace();
				}
				lhandler.sendMessage(msg);
			}
		};
		lThread.start();

	}
	/**
	 * 是否申花球迷
	 * @param type 1成为，-1取消
	 */
	private void setAction(final int type){
		ItemHandler lhandler = new ItemHandler(this) {
			@Override
			public void handleMessage(Message msg) {

				super.handleMessage(msg);
				Bundle data = msg.getData();
				// If the request threw, the bundle is empty and active reads 0, so the button is
				// hidden.
				int active=data.getInt("active");
				//申花球迷展示与否
				if(active==1){//修改成功,展示，成为申花球迷
					
					btnActive.setVisibility(View.VISIBLE);
					btnActive.setBackgroundColor(context.getResources().getColor(
							R.color.main_blue));
					btnActive.setText("我是申花球迷");
					activeFlag=-1;
				}else if(active==-1){
					//修改成功，展示，取消申花球迷
					btnActive.setVisibility(View.VISIBLE);
					btnActive.setBackgroundColor(context.getResources().getColor(
							R.color.white));
					btnActive.setText("成为申花球迷");
					activeFlag=1;
				}else{
					//修改失败
					btnActive.setVisibility(View.GONE);
				}
			}
		};
		Thread lThread = new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					// Sends the requested state (1 or -1) and uses the returned state to redraw
					// the button and re-arm activeFlag.
					int isActive=api.isActive(context,type);
					Bundle data = new Bundle();
					data.putInt("active", isActive);
					msg.setData(data);
				} catch (Exception e) {
					e.printStackTrace();
				}
				lhandler.sendMessage(msg);
			}
		};
		lThread.start();
	
	}
	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds positive values to the nearest pixel; for example,
		// 10dp at density 2.0 gives 20.5, which becomes 20.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
	 */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Same rounding in reverse; for example, 45px at density 1.5 gives 30.5, which becomes
		// 30dp.
		return (int) (pxValue / scale + 0.5f);
	}

}
