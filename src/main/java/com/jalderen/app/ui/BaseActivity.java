package com.jalderen.app.ui;

import android.app.Activity;
import android.os.Bundle;

/**
 * 所有非Fragment页面的基类
 */
public class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
