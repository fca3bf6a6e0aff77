/*
 * Shows the about screen with the installed version name; both back controls close the activity.
 */
package com.jalderen.app.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jalderen.app.R;

/**
 * 关于：显示当前版本名
 */
public class SettingAboutActivity extends BaseActivity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_about);
		findViewById(R.id.img_about_back).setOnClickListener(this);
		findViewById(R.id.about_back_button).setOnClickListener(this);
		// getPackageInfo throws if the package can't be found, and the version text then stays as
		// the layout set it.
		try {
			String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			((TextView) findViewById(R.id.aboutVersion)).setText(versionName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		// Both registered controls end up here, so every click closes the screen.
		finish();
	}
}
