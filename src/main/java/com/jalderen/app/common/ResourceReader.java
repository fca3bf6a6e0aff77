/*
 * Fetches a drawable by resource id from the context's resources.
 */
package com.jalderen.app.common;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * 资源读取
 */
public class ResourceReader {

	public static Drawable readDrawable(Context context, int resId) {
		return context.getResources().getDrawable(resId);
	}
}
