/*
 * Checks for a newer app version by comparing the installed version code with the one the server
 * reports, stores the outcome in the shared isUpdate flag and can toast it. The public entry picks
 * the thread: called on the main thread the check runs on a new thread, otherwise it runs inline.
 */
package com.jalderen.app.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.jalderen.app.R;
import com.jalderen.app.api.ApiClient;
import com.jalderen.app.context.AppContext;
import com.jalderen.app.entity.Update;

/**
 * 版本更新检查
 */
public class UpdateManager {

	/** 检查结果：0 有新版本，1 已是最新，-1 尚未检查 */
	public static int isUpdate = -1;

	/**
	 * 主线程调用时另开线程检查，否则同步检查（返回时 isUpdate 已确定）
	 */
	public static void checkAppUpdate(final Context context, final boolean isShowMsg) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			new Thread() {
				public void run() {
					check(context, isShowMsg);
				}
			}.start();
		} else {
			check(context, isShowMsg);
		}
	}

	private static void check(Context context, boolean isShowMsg) {
		// The application context is used for the later toast; if the application isn't an
		// AppContext, the cast below throws into the catch.
		final Context appContext = context.getApplicationContext();
		Update update = null;
		int current = 0;
		try {
			AppContext app = (AppContext) appContext;
			current = app.getVersionCode(app);
			update = new ApiClient().checkVersion(app);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A failure leaves update null and sets isUpdate to 1, the same as up to date; only a
		// strictly larger server code counts as new, e.g. 12 against an installed 11.
		isUpdate = (update != null && update.getVersionCode() > current) ? 0 : 1;
		if (!isShowMsg)
			return;
		final String msg;
		if (update == null) {
			// A null update, whether from an exception or from the client, shows the network error
			// text.
			msg = appContext.getString(R.string.http_exception_error);
		} else if (isUpdate == 0) {
			msg = "发现新版本：" + update.getVersionName();
		} else {
			msg = "当前已经是最新版本";
		}
		// The toast is posted to the main looper because check may be running on a worker thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Toast.makeText(appContext, msg, Toast.LENGTH_LONG).show();
			}
		});
	}
}
