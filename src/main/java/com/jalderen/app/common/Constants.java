/*
 * Holds app-wide constants: image and avatar upload size limits in KB, a temp folder under
 * external storage, top-list query type codes, a Hong Kong security type code and curve display
 * settings. Only the right-panel width can change, through its static setter.
 */
package com.jalderen.app.common;

import android.os.Environment;

// 公共常量
public class Constants {
	
	/**
	 * Not final, so every reader of this class sees whatever value setM_RIGHT_WIDTH last stored.
	 */
	public static  int M_RIGHT_WIDTH = 500;

	/** 圖片大小限制 KB */
	public static final int SOURCE_PICTURE_COMPRESSSIZE = 200;
	
	/** 頭像大小限制 KB */
	public static final int USER_PICTURE_COMPRESSSIZE = 200;

	/** 圖片暫存資料夾 */
	public static final String PICTURE_TMP_PATH = Environment
			.getExternalStorageDirectory().getPath() + "/tmp";
	/**主題資訊image優先顯示*/
	public static final int MY_MOTIF = 5;
	
	public static final int MY_ATTEND = 6;
	
	public static final int OTHERS = 6;
	
	/** top欄位查詢類型：累計*/
	public static final int TOP_CONDI_TYPE_TOTAL = 0;
	
	/** top欄位查詢類型：當前*/
	public static final int TOP_CONDI_TYPE_CURRENT = 3;
	
	/** top欄位查詢類型：5日*/
	public static final int TOP_CONDI_TYPE_FIVE = 4;
	
	//港股證券類型
	public static final String SECURITY_TYPE_HK = "3";
	
	//港股幣別
	public static final String STOCK_MONEY_CODE = "一";
	
	//隱藏時間分享曲線
	public static final String CURVE_HIDE="0";
	//顯示時間分享曲線
	public static final String CURVE_SHOW="1";
	public static final float CURVE_NO_DOT_Y=-99;
	/**
	 * Used as a point count along the curve's x axis.
	 */
	public static final int CURVE_X_COUNT=240;
	public static final String CURVE_LINETYPE_DOT="dotLine";
	public static final String CURVE_LINETYPE_INITL="initLine";
	
	
	/**
	 * Static setter, so the new width applies to all later reads across the app, not to one
	 * instance.
	 */
	public static void setM_RIGHT_WIDTH(int m_RIGHT_WIDTH) {
		M_RIGHT_WIDTH = m_RIGHT_WIDTH;
	}
}
