/*
 * Application-wide holder for login state and static flags. Preferences go through AppConfig;
 * initLoginInfo loads the saved user name and decrypts the saved password into fields, isLogin
 * asks for both to be non-blank, and cleanLoginInfo removes the stored keys and clears those
 * fields. It also checks connectivity, reads the version code and passes update checks to
 * UpdateManager.
 */
package com.jalderen.app.context;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.jalderen.app.common.CyptoUtils;
import com.jalderen.app.common.StringUtils;
import com.jalderen.app.common.UpdateManager;

/**
 * 全局应用程序类：保存登录信息、版本号等全局状态。
 * 偏好值与 AppConfig 共用同一个 "property" 存储。
 */
public class AppContext extends Application {

	public static int version;
	/** 当前请求是否为登录操作（登录时才保存cookie） */
	public static volatile boolean isLogOperation = false;
	/** 是否有新消息："0"有，"1"没有 */
	private static String isHaveMsg = "1";

	private String loginName;
	private String loginPwd;

	public String getPreferences(String key) {
		return AppConfig.getAppConfig(this).get(key);
	}

	public void setPreferences(String key, String value) {
		AppConfig.getAppConfig(this).setPreferences(key, value);
	}

	/**
	 * 初始化登录信息
	 */
	public void initLoginInfo() {
		loginName = getPreferences("userName");
		// decode returns an empty string for a missing or undecryptable stored value, which
		// isLogin then counts as logged out.
		loginPwd = CyptoUtils.decode("CRYPTO_KEY_PLACEHOLDER", getPreferences("pwd"));
	}

	public boolean isLogin() {
		// A saved name whose password failed to decrypt is therefore not a login.
		return !StringUtils.isEmpty(loginName) && !StringUtils.isEmpty(loginPwd);
	}

	public String getLoginName() {
		return loginName;
	}

	public String getLoginPwd() {
		return loginPwd;
	}

	/**
	 * 清除登录信息
	 */
	public void cleanLoginInfo() {
		// The cookie and remember-me flag are removed together with the credentials.
		AppConfig.getAppConfig(this).removePreferences("userName", "pwd", "isRememberMe", "Cookie");
		loginName = null;
		loginPwd = null;
	}

	/**
	 * 检测网络是否可用
	 */
	public boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service and no active network both count as disconnected.
		NetworkInfo ni = cm == null ? null : cm.getActiveNetworkInfo();
		return ni != null && ni.isConnected();
	}

	/**
	 * 获取当前版本号，出错返回0
	 */
	public int getVersionCode(Context context) {
		try {
			// The flags argument 0 asks for no extra package data; a failed lookup lands in the
			// catch and yields 0.
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return info.versionCode;
		} catch (Exception e) {
			return 0;
		}
	}

	public static void setIsHaveMsg(String flag) {
		isHaveMsg = flag;
	}

	/**
	 * 检查更新（主线程调用时异步，否则同步）
	 */
	public static void Upadate(Context context, boolean isShowMsg) {
		UpdateManager.checkAppUpdate(context, isShowMsg);
	}
}
