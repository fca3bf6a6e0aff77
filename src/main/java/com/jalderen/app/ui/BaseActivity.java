package com.jalderen.app.ui;

import android.app.Activity;

/**
 * 所有非Fragment页面的基类
 */
public class BaseActivity extends Activity {
}
