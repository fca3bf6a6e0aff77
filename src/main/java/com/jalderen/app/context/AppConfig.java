/*
 * Reads and writes string settings in a private SharedPreferences file named "property", through
 * one shared AppConfig instance. getAppConfig must be called first to bind a Context. Every other
 * method then goes through get() to open the file, and the writers batch their changes in one
 * editor and commit once. A private method can also store a Properties set in a file under the
 * app's private "config" directory.
 */
package com.jalderen.app.context;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class AppConfig {
	private static final String APP_CONFIG = "config";
	
	public final static String CONF_APP_UNIQUEID = "APP_UNIQUEID";
	public final static String CONF_COOKIE = "Cookie";
	public final static String CONF_LOAD_IMAGE = "perf_loadimage";
	
	public final static String UPLOAD_IMAGE_PATH = "" ;
	/**
	 * Evaluated once, when the class loads: the external storage root, then a "taurus" folder,
	 * ending in a separator so a file name can be appended directly.
	 */
	public final static String DEFAULT_SAVE_IMAGE_PATH = Environment.getExternalStorageDirectory()
			+ File.separator + "taurus" + File.separator ;
	
	private Context mContext;
	private static AppConfig appConfig;
	
	/**
	 * The context given on the first call is kept for the life of the instance; contexts passed on
	 * later calls are ignored.
	 */
	public static AppConfig getAppConfig(Context context) {
		if (appConfig == null) {
			appConfig = new AppConfig();
			appConfig.mContext = context;
		}
		return appConfig;
	}
	
	public String getCookie() {
		return get(CONF_COOKIE);
	}
	
	/**
	 * Returns null when opening the file throws, so callers must check the result before using it.
	 */
	public SharedPreferences get(){
		SharedPreferences pref = null;
		try {
			pref = mContext.getSharedPreferences("property",  Context.MODE_PRIVATE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pref;
	}
	
	/**
	 * Returns null both when the file could not be opened and when the key has no stored value.
	 */
	public String get(String key) {
		SharedPreferences preference = get();
		if(preference != null) {
			return preference.getString(key, null);
		}else {
			return null;
		}
	}
	
	/**
	 * 设置属性值
	 */
	public void setPreferences(Map<String,String> property) {
		// All entries go into one editor and are committed together, so one call makes one
		// synchronous write.
		SharedPreferences.Editor editor = get().edit();
		Set<Map.Entry<String, String>> entries = property.entrySet();
		for (Map.Entry<String, String> entry : entries) {
			String key = entry.getKey();
			String value = entry.getValue();
			editor.putString(key,value);
		}
		editor.commit();
	}
	
	/**
	 * 设置属性值
	 */
	public void setPreferences(String key,String value) {
		SharedPreferences.Editor editor =  get().edit();
		editor.putString(key,value);
		editor.commit();
	}
	
	/**
	 * 删除指定的SharePreferences
	 */
	public void removePreferences(String... keys) {
		SharedPreferences.Editor editor = get().edit();
		int count = keys.length;
		int i = 0;
		// With no keys, nothing is committed.
		if (count > 0) {
			while (i < count) {
				editor.remove(keys[i]);
				i += 1;
			}
			editor.commit();
		}
	}

	private void setProps(Properties p) {
		FileOutputStream os = null;
		try {
			// getDir creates the directory if it is missing; the file inside it is also named
			// "config", and store replaces any earlier contents.
			File dirConf = mContext.getDir(APP_CONFIG, Context.MODE_PRIVATE);
			File conf = new File(dirConf, APP_CONFIG);
			os = new FileOutputStream(conf);
			p.store(os, null);
			os.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				os.close();
			} catch (Exception e) {}
		}
	}
}
