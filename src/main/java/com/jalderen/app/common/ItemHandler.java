/*
 * Handler that holds either a Context or a Fragment, depending on which constructor was used; the
 * other stays null.
 */
package com.jalderen.app.common;

import android.content.Context;
import android.os.Handler;
import android.support.v4.app.Fragment;

public class ItemHandler extends Handler {

	Context context;
	Fragment fragment;
	public ItemHandler(Context context){
		this.context = context;
	}
	
	public ItemHandler(Fragment fragment){
		this.fragment = fragment;
	}
	
	public Context getContext() {
		return context;
	}
	
	public Fragment getFragment() {
		return fragment;
	}
}
