package cn.sharesdk.framework;

import android.content.Context;

/**
 * A plain stand-in for the outside ShareSDK sharing service, which no registry serves.
 * It only records that it was initialised.
 */
public class ShareSDK {

	public static volatile boolean initialized = false;

	public static void initSDK(Context context) {
		initialized = true;
	}
}
