/*
 * Decides where the app goes at launch from network state, a stored launch counter and the saved
 * login state. Offline starts go straight to LoginActivity. Later online starts either re-run the
 * login in the background with stored credentials or open LoginActivity. The first online start
 * saves a counter of 1 and shows a five-page image guide whose last page reveals a button. Every
 * path that leaves this screen finishes the activity after starting the next one.
 */
package com.jalderen.app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewSwitcher;

import com.jalderen.app.R;
import com.jalderen.app.adapter.SplashAdapter;
import com.jalderen.app.api.ApiClient;
import com.jalderen.app.common.ItemHandler;
import com.jalderen.app.common.StringUtils;
import com.jalderen.app.common.UIHelper;
import com.jalderen.app.context.AppConfig;
import com.jalderen.app.context.AppContext;

import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends Activity
{
	private Context context = null;
	private AppContext appContext = null;

	private boolean isLogin;// 判断是否已登录
	
	//引导页相关
	private int currentVersion;
	private int storedVersion;
	private	ViewPager mPager = null;
	private LinearLayout mDotsLayout = null;
	private Button mBtn = null;
	private List<View> viewList = null;
	private ImageView[] dots;
	private int currentIndex;
	private AppConfig app = null;
	private ViewPager vp = null;
	private SplashAdapter vpAdapter = null;
	private List<View> views = null;

	private ViewSwitcher switcher = null;
	private View loadDiv = null;
	private View loading = null;
	private AnimationDrawable loadingAnimation = null;
	private boolean isConnected = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		context = this;
		
		switcher = (ViewSwitcher) findViewById(R.id.login_switcher2);
		loadDiv = findViewById(R.id.loadDiv2);
		loading = findViewById(R.id.loading_anim2);

		app = AppConfig.getAppConfig(this);
		appContext = (AppContext)getApplication();
		// Launch counter from preferences, read with a default of 0.
		int times=StringUtils.toInt(appContext.getPreferences("loginTimes"),0);
		currentVersion = appContext.getVersionCode(this);
		// The installed version code is also kept in the static AppContext.version field.
		AppContext.version=currentVersion;
		storedVersion = StringUtils.toInt(appContext.getPreferences("version"),0);
		// Login info is initialised before isLogin is read, so the login state reflects what was
		// stored.
		appContext.initLoginInfo(); // 初始化登录信息
		isLogin = appContext.isLogin();
		isConnected = appContext.isNetworkConnected();
		// 判断是否已联网
		if (isConnected){

			if (times > 0){
				// 如果是已登录状态，那么直接去主页
				if (isLogin){
					goToMain();
				}
				// 否则去登录页面
				else{
					goToEntrance();
				}
			}
			// 首次启动，显示引导页
			if (times == 0){
				// The current version and a count of 1 are saved before the guide is built, so the
				// next online start takes the times > 0 path even if the guide is never finished.
				appContext.setPreferences("version", StringUtils.toString(currentVersion));
				appContext.setPreferences("loginTimes", StringUtils.toString(times+1));
				mPager = (ViewPager)findViewById(R.id.splashpager);
				mDotsLayout = (LinearLayout)findViewById(R.id.splashlayout);
				mBtn = (Button)findViewById(R.id.splash_btn);
				initPager();
				mPager.setAdapter(new SplashAdapter(viewList));
				mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
				{

					public void onPageScrollStateChanged(int arg0)
					{
					}

					public void onPageScrolled(int arg0, float arg1, int arg2)
					{
					}

					// Only the dot for the selected page is marked. On the last page (index 4 with
					// five images) the dots hide and the start button shows; moving back reverses
					// that.
					public void onPageSelected(int arg0)
					{
						for (int i = 0; i < mDotsLayout.getChildCount(); i++){
							if (i == arg0){
								mDotsLayout.getChildAt(i).setSelected(true);
							}
							else{
								mDotsLayout.getChildAt(i).setSelected(false);
							}

						}

						if (arg0 == mDotsLayout.getChildCount() - 1){
							mDotsLayout.setVisibility(View.GONE);
							mBtn.setVisibility(View.VISIBLE);
						}
						else{
							mDotsLayout.setVisibility(View.VISIBLE);
							mBtn.setVisibility(View.GONE);
						}
					}
				});
				mBtn.setOnClickListener(new View.OnClickListener(){

					public void onClick(View v)
					{
						// Without a saved login the button opens MainActivity with type 1.
						// Otherwise it runs the same background login as a returning start.
						if (!isLogin){
							openHome();
						}else{
							goToMain();
						}
					}
				});
			}
		}
		else {
			// Without a network the stored login is not checked and the user goes to the login
			// screen.
			UIHelper.ToastMessage(this, R.string.network_not_connected);
			goToEntrance();
		}
	}

	// 初始化ViewPager适配器
		private void initPager()
		{
			// One page is built per drawable and one dot per page, so the two counts always match.
			viewList = new ArrayList<View>();
			// 初始化引导页视图列表
			int[] images = new int[]{ R.drawable.demo1,
					R.drawable.demo2, R.drawable.demo3, R.drawable.demo4, R.drawable.demo5};
			for (int i = 0; i < images.length; i++){
				viewList.add(initView(images[i]));
			}

			initDots(images.length);
		}

		// 初始化底部小点
		private void initDots(int size)
		{
			for (int j = 0; j < size; j++){
				mDotsLayout.addView(initDot());
			}

			// Needs at least one dot. The first dot is marked here so the first page shows as
			// selected before any swipe.
			mDotsLayout.getChildAt(0).setSelected(true);
		}

		// 初始化底部小点
		private View initDot()
		{
			return LayoutInflater.from(getApplicationContext()).inflate(R.layout.splash_dot, null);
		}

		// 初始化引导页视图
		private View initView(int... res)
		{
			View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.splash_item, null);
			ImageView imageView = (ImageView)view.findViewById(R.id.iguide_img);
			// Only the first resource is used, whether one or two are passed; any other count
			// leaves the image unset.
			if (res.length == 2){
				imageView.setImageResource(res[0]);
			}
			else if (res.length == 1){
				imageView.setImageResource(res[0]);
			}
			return view;
		}

	private void openHome() 
	{
		//提前把启动界面图片加载下来，在主页使用
		new Thread(){
				public void run() {
					Message msg = new Message();
					try {
						ApiClient api=new ApiClient();
						api.getActionImg(SplashActivity.this.getApplication());
					} catch (Exception e) {
						e.printStackTrace();
						msg.what = -5;
					}
				}
		}.start();
		Intent mIntent = new Intent();
		mIntent.setClass(this, MainActivity.class);
		mIntent.putExtra("type", 1);
		startActivity(mIntent);
		this.finish();
	}
	
	private void goToEntrance()
	{
		Intent mIntent = new Intent();
		mIntent.setClass(this, LoginActivity.class);
		startActivity(mIntent);
		this.finish();
	}

	private void goToMain()
	{
		// Swaps the layout to the loading view; the animation itself is started in
		// onWindowFocusChanged.
		switcher.showNext();
		loadDiv.setVisibility(View.VISIBLE);
		loadingAnimation = (AnimationDrawable) loading.getBackground();
		ItemHandler mHanlder = new ItemHandler(SplashActivity.this) {
			@Override
			public void handleMessage(Message msg) {
				// Codes 0 and 888888 are treated as a successful login. Every other code,
				// including -5 from an exception, sends the user to LoginActivity.
				if (msg.what == 0 || msg.what==888888) {
					Intent mIntent = new Intent();
					mIntent.setClass(SplashActivity.this, MainActivity.class);
					mIntent.putExtra("type", 0);
					startActivity(mIntent);
					SplashActivity.this.finish();
				} else {
					Intent mIntent = new Intent();
					mIntent.setClass(SplashActivity.this, LoginActivity.class);
					startActivity(mIntent);
					SplashActivity.this.finish();
				}
			}
		};
		

		// 另开线程异步验证，提高体验度
		new Thread(){
			public void run()
			{
				Message msg = new Message();
				try {
					ApiClient api=new ApiClient();
					// The login result code becomes msg.what directly; the call uses the stored
					// name, password and version.
					msg.what = api.login(appContext.getLoginName(), appContext.getLoginPwd(),appContext.getPreferences("version"), getApplication());
					//提前把启动界面图片加载下来，在主页使用
					try {
						api.getActionImg(context);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -5;
				}
				mHanlder.sendMessage(msg);
			}
		}.start();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus){
		// Starts the loading animation once the window changes focus. Only goToMain sets
		// loadingAnimation, so on other paths nothing happens here.
		if (loadingAnimation != null)
			loadingAnimation.start();
	}
}
