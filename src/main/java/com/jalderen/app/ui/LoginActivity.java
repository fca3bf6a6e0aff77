/*
 * Shows the login form, checks that the user name and password are not empty, then flips to a
 * loading animation while a background thread calls the login API. On success it saves the login
 * details to preferences and opens MainActivity; on failure or error it flips back to the form and
 * shows an error.
 */
package com.jalderen.app.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.jalderen.app.R;
import com.jalderen.app.api.ApiClient;
import com.jalderen.app.common.CyptoUtils;
import com.jalderen.app.common.StringUtils;
import com.jalderen.app.common.UIHelper;
import com.jalderen.app.context.AppConfig;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends BaseActivity {

	private Context context = null;
	Typeface iconfont = null;
	private TextView tvLogo, tvUser, tvPwd, tvQq, tvWx;

	private EditText edtUser, edtPwd;

	private Button btnLogin, btnSign;
	private InputMethodManager imm;
	private View LoginView;
	/** 动画效果视图About **/
	private ViewSwitcher switcher;
	/**加载动画*/
	private View loading;
	/**loading动画背景图片*/
	private AnimationDrawable loadingAnimation;
	private View loadDiv;
	private View loginDiv;
	/**
	 * Message codes the login thread sends to the handler in checkLogin.
	 */
	private final int SUCCESS = 0;
	private final int FAIL = 1;
	private final int OUTTIME = -1;

	ApiClient api =new ApiClient();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		context = this;
		initView();
	}

	private void initView() {
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		iconfont = Typeface.createFromAsset(getAssets(), "iconfont/icomoon.ttf");
		edtUser = (EditText) this.findViewById(R.id.login_edt_user);
		edtPwd = (EditText) this.findViewById(R.id.login_edt_pwd);
		btnLogin = (Button) this.findViewById(R.id.login_btn_login);
		btnSign = (Button) this.findViewById(R.id.login_btn_sign);
		tvUser = (TextView) this.findViewById(R.id.login_tv_user);
		tvPwd = (TextView) this.findViewById(R.id.login_tv_pwd);
		tvLogo = (TextView) this.findViewById(R.id.main_logo);
		tvQq = (TextView) this.findViewById(R.id.main_tv_qq);
		tvWx = (TextView) this.findViewById(R.id.main_tv_weixin);

		LoginView = this.findViewById(R.id.login_content);

		tvUser.setTypeface(iconfont);
		tvPwd.setTypeface(iconfont);
		tvLogo.setTypeface(iconfont);
		tvQq.setTypeface(iconfont);
		tvWx.setTypeface(iconfont);

		// Alpha 100 out of 255 makes the form background about 40% opaque.
		LoginView.getBackground().setAlpha(100); // 0~255透明度值

		switcher = (ViewSwitcher) this.findViewById(R.id.login_switcher);
		loading = this.findViewById(R.id.loading_anim);
		loadDiv = findViewById(R.id.loadDiv);

		btnSign.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(LoginActivity.this,SignActivity.class);
				startActivity(intent);
			}
		});
		btnLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				final String user = edtUser.getText().toString();
				final String pwd = edtPwd.getText().toString();
				final boolean isRememberMe = false;
				if (StringUtils.isEmpty(user)) {
					UIHelper.ToastMessage(v.getContext(), getString(R.string.msg_login_user_null));
				} else if (StringUtils.isEmpty(pwd)) {
					UIHelper.ToastMessage(v.getContext(), getString(R.string.msg_login_pwd_null));
				} else {
					// The switcher flips to the loading view here; the FAIL and OUTTIME branches
					// flip it back with showPrevious.
					loadDiv.setVisibility(View.VISIBLE);
					loadingAnimation = (AnimationDrawable) loading.getBackground();
					loadingAnimation.start();
					switcher.showNext();
					checkLogin(v, user, pwd, isRememberMe);
				}
			}
		});
	}

	private void checkLogin(final View v, final String user, final String pwd, final boolean isRememberMe) {

		// Created on the UI thread, so handleMessage runs there and can touch the views.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == SUCCESS) {

					Intent intent = new Intent(context, MainActivity.class);
					intent.putExtra("type", 0);
					// On success msg.obj holds api.getPromote() as an Integer; 888888 is forwarded
					// to MainActivity as the "action" extra.
					if ((Integer) msg.obj == 888888) {
						intent.putExtra("action", 888888);
					}
					startActivity(intent);
					LoginActivity.this.finish();
					UIHelper.ToastMessage(v.getContext(), getString(R.string.msg_login_success));
				} else if (msg.what == FAIL) {
					loadDiv.setVisibility(View.GONE);
					switcher.showPrevious();
					UIHelper.ToastMessage(v.getContext(), getString(R.string.msg_login_error));
				} else if (msg.what == OUTTIME) {
					loadDiv.setVisibility(View.GONE);
					switcher.showPrevious();
					UIHelper.ToastMessage(v.getContext(), getString(R.string.msg_login_error));
				}
			}
		};

		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					int result = 0;
					// The app version from AppConfig goes to the login call and into the saved
					// details.
					String version = AppConfig.getAppConfig(context).get("version");
					// The map is stored only after a successful login; it holds the user name, the
					// password encoded by CyptoUtils, the remember flag and the version.
					Map<String, String> map = new HashMap<String, String>();
					map.put("userName", user);
					map.put("pwd", CyptoUtils.encode("CRYPTO_KEY_PLACEHOLDER", pwd));
					map.put("isRememberMe", "true");
					map.put("version", version);
					result = api.login(user, pwd, version, context);
					// A failure to fetch the action image is caught on its own, so it does not
					// change the login result.
					try {
						api.getActionImg(context);
					} catch (Exception e) {
						e.printStackTrace();
					}

					// 0 or 888888 mean success, -2 means wrong credentials, and any other code,
					// like any exception, is treated as a timeout.
					if (result == 0 || result == 888888) {
						msg.what = SUCCESS;
						msg.obj = api.getPromote();
						AppConfig.getAppConfig(context).setPreferences(map); // 保存登录信息
					} else if (result == -2) {
						msg.what = FAIL;
						msg.obj = FAIL;
					} else {
						msg.what = OUTTIME;
						msg.obj = OUTTIME;
					}

				} catch (Exception e) {
					e.printStackTrace();
					msg.what = OUTTIME;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();

	}
}
