/*
 * Collects a user name, phone and password for a new account, checks them on the UI thread and
 * registers on a worker thread. The name field checks its value when it loses focus and asks the
 * server whether the name is taken. The Next button repeats the local checks and then calls
 * checkRegister. Each background thread posts an int result code to a Handler made on the UI
 * thread, which turns the code into a toast or, on success, opens MainActivity. A successful
 * registration also logs in and saves the name, encoded password and version in AppConfig
 * preferences.
 */
package com.jalderen.app.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.jalderen.app.R;
import com.jalderen.app.api.ApiClient;
import com.jalderen.app.common.CyptoUtils;
import com.jalderen.app.common.StringUtils;
import com.jalderen.app.common.UIHelper;
import com.jalderen.app.context.AppConfig;
import com.jalderen.app.entity.Person;

import java.util.HashMap;
import java.util.Map;

/**
 *用户注册页面
 */
public class SignActivity extends BaseActivity implements View.OnClickListener {
	private View btnEnter;
	private TextView tvBack,tvForward;
	private EditText edtName,edtPhone,edtPwd;
	private Context context;
	Typeface iconfont = null;
	private InputMethodManager imm;
	/**
	 * One client serves both the registration thread and the name-check thread.
	 */
	ApiClient api=new ApiClient();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_activity);
		context=this;
		initView();
	}

	private void initView() {
		imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		iconfont = Typeface.createFromAsset(getAssets(), "iconfont/icomoon.ttf");
		btnEnter = findViewById(R.id.sign_next_btn);
		tvBack=(TextView)findViewById(R.id.sign_back);
		tvForward=(TextView)findViewById(R.id.create_tv_forward);
		edtName=(EditText)findViewById(R.id.sign_edt_user);
		edtPhone=(EditText)findViewById(R.id.sign_edt_phone);
		edtPwd=(EditText)findViewById(R.id.sign_edt_mima);
		
		tvForward.setTypeface(iconfont);
		tvBack.setTypeface(iconfont);
		tvBack.setOnClickListener(this);
		btnEnter.setOnClickListener(this);
		edtPwd.addTextChangedListener(new TextWatcher(){   
	        public void afterTextChanged(Editable s) {
	        }   
	        public void beforeTextChanged(CharSequence s, int start,
	                int count, int after) {
	        }
	        // Runs on every edit, so each keystroke while the password is shorter than 8
	        // characters shows the length toast again; the Next button checks the same length
	        // before submitting.
	        public void onTextChanged(CharSequence s, int start,
	                int before, int count) {
	        	if (edtPwd.getText().length() < 8){
	        		UIHelper.ToastMessage(context, getString(R.string.msg_sing_text_fail));
	        	}
	        }   
	    });

	edtName.setOnFocusChangeListener(new View.OnFocusChangeListener(){
		// Runs on both focus gain and loss; the hasFocus check on the field limits the checks to
		// the moment the name field is left.
		public void onFocusChange(final View v, boolean hasFocus) {
			final String userName =edtName.getText().toString();
			if (!edtName.hasFocus()){
				if (StringUtils.isEmpty(userName)){
					UIHelper.ToastMessage(v.getContext(), getString(R.string.msg_login_user_null));
				}else{
					// Local rules run in order: empty, shorter than 3, then the isMatchReg
					// pattern. For example, "ab" stops at the length toast and never reaches the
					// server.
					if (userName.length() < 3){
						UIHelper.ToastMessage(context, R.string.msg_sign_fail_user_ill);
					}else{
						// A name that fails isMatchReg gets the error_name toast; only a matching
						// name goes on to the server check.
						if (!StringUtils.isEmpty(userName) && !StringUtils.isMatchReg(userName)){
							UIHelper.ToastMessage(context, R.string.error_name);
						}else{
							checkUserName(v,userName);
						}
					}
				}
			}
		}
    });
	}
	/**
	 * The Next button checks, in order, an empty name, the password pattern, a password under 8
	 * characters, then the name length and pattern. Only input that passes all of these reaches
	 * checkRegister. A 6-character password that matches the pattern gets the length toast.
	 */
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.sign_back:
			this.finish();
			break;
		case R.id.sign_next_btn:
			imm.hideSoftInputFromWindow(arg0.getWindowToken(), 0); //强制隐藏键盘
			String user=edtName.getText().toString();
			String pwd=edtPwd.getText().toString();
			String phone=edtPhone.getText().toString();
			
			if (StringUtils.isEmpty(user)) {
				UIHelper.ToastMessage(context, getString(R.string.msg_login_user_null));
			}else{
				if (!StringUtils.isMatchReg(pwd)){
					UIHelper.ToastMessage(context, getString(R.string.msg_sign_fail_pwd_ill));
				}else if (edtPwd.getText().length() < 8){
					UIHelper.ToastMessage(context, getString(R.string.msg_sing_text_fail));
				}else if (user.length() < 3 || StringUtils.isEmpty(pwd) ||!StringUtils.isMatchReg(user)) {
					// The name is known to be non-empty here, so a pattern failure shows
					// error_name before the length rule is checked.
					if (!StringUtils.isEmpty(user) && !StringUtils.isMatchReg(user)){
						UIHelper.ToastMessage(context, R.string.error_name);
					}else{
						if (user.length() < 3){
							UIHelper.ToastMessage(context, R.string.msg_sign_fail_user_ill);
						}
					}
				}else{
					checkRegister(user,pwd,phone);
				}
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 用户注册
	 * @param user
	 * @param pwd
	 * @param phone
	 */
	public void checkRegister(final String user,final String pwd,final String phone) {
		// Built on the calling UI thread, so handleMessage runs there even though the worker
		// thread below produces the result.
		Handler lHandlerSign=new Handler(){   
			public void handleMessage(Message msg1) {   
		        	// Result codes are 0 for success, -1 for a generic failure or exception, -2
		        	// for a rejected name, and -3, which is mapped from the server's -99.
		        	if (msg1.what==0){
		        		UIHelper.ToastMessage(context,getString(R.string.msg_sing_success));
		        		Intent mIntent = new Intent();
		    			mIntent.setClass(context, MainActivity.class);
		    			mIntent.putExtra("type", 0);
		    			startActivity(mIntent);
		        		
		        	}else if (msg1.what==-1){
		        		UIHelper.ToastMessage(context,getString(R.string.msg_sing_fail));
		        	}else if (msg1.what==-2){
		        		UIHelper.ToastMessage(context,getString(R.string.msg_sign_fail_name));
		        	}else if (msg1.what==-3){//注册数量超限制的错误反馈
		        		UIHelper.ToastMessage(context,getString(R.string.sign_error_toomore));
		        	}
			    }
		
		};
		new Thread(){   
	        public void run() {
	        	Message msg1 = new Message();   
	        	try {
	        		String version=AppConfig.getAppConfig(context).get("version");
	        		int flag=0;
	        		Person person=new Person();
	        		person.setPhone(phone);
	        		person.setUser_Name(user);
	        		person.setPwd(pwd);
	        		flag= api.sign(person, context);
	        		 // Login is attempted whatever sign returned. Success needs both calls to
	        		 // return 0, so a registration whose follow-up login fails gets the generic
	        		 // failure toast.
	        		 int loginResult=api.login(user,pwd,version, context);
	        		if (flag==0 && loginResult == 0){
	        			Map<String, String> map = new HashMap<String, String>();
	        			map.put("userName", user);
	        			// The password is stored in encoded form, next to a remember-me flag and
	        			// the app version.
	        			map.put("pwd", CyptoUtils.encode("CRYPTO_KEY_PLACEHOLDER", pwd));
	        			map.put("isRememberMe", "true");
	        			map.put("version", version);
	        			AppConfig.getAppConfig(context).setPreferences(map); // 保存登录信息
	        			msg1.what=0;
	        			msg1.obj=0;
					}else if (flag==-2) {
						msg1.what=-2;
						msg1.obj=-2;
					}else if (flag==-99) {//注册超限
						msg1.what=-3;
					}else{
						msg1.what=-1;
						msg1.obj=-1;
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg1.what=-1;
	            	msg1.obj=e;
				}
				lHandlerSign.sendMessage(msg1);
	        }
	     }.start();
	}
	
	/**
	 * api.checkUserName returning true means the name is taken, which shows msg_sign_fail_name.
	 * False posts 0, which the handler ignores.
	 */
	public void checkUserName(final View v,final String userName) {
		Handler lHandler=new Handler(){  
			public void handleMessage(Message msg1) {   
				if (msg1.what==-2){
					UIHelper.ToastMessage(v.getContext(), getString(R.string.msg_sign_fail_name));
				}
			}
		
		};
		new Thread(){
			public void run() {
				Message msg1 = new Message();
				boolean flag=false;
				try {
					flag=api.checkUserName(userName);
					if (flag==true){
						msg1.what=-2;
					}if (flag==false){
						msg1.what=0;
					}
				}catch (Exception e) {
					// A failed request is reported the same way as a taken name.
					e.printStackTrace();
					msg1.what=-2;
					msg1.obj=e;
				}
			lHandler.sendMessage(msg1);
			}
		}.start();
	}

}
