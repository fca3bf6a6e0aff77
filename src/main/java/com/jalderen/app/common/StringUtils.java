/*
 * Small string helpers: blank checks, two regex tests, lenient number and time parsing that fall
 * back to defaults, and yyyy-MM-dd date formatting.
 */
package com.jalderen.app.common;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * 字符串操作工具包
 */
public class StringUtils {

	// 账号、密码：字母、数字、下划线
	private final static Pattern REG = Pattern.compile("^[A-Za-z0-9_]+$");
	// 非法字符：字母、数字、下划线、汉字以外的字符
	private final static Pattern ILLEGAL = Pattern.compile("[^A-Za-z0-9_\u4e00-\u9fa5]");

	/**
	 * null、空串或只有空白时返回true
	 */
	public static boolean isEmpty(String input) {
		return input == null || input.trim().length() == 0;
	}

	public static boolean isMatchReg(String input) {
		// matches needs the whole string to fit the pattern, and the plus makes an empty string
		// fail.
		return input != null && REG.matcher(input).matches();
	}

	public static boolean isContainIllegal(String input) {
		// find returns true at the first character outside letters, digits, underscore and that
		// CJK range, such as a space or a hyphen.
		return input != null && ILLEGAL.matcher(input).find();
	}

	/**
	 * 字符串转整数，失败返回默认值
	 */
	public static int toInt(String str, int defValue) {
		try {
			// Trimming lets " 42 " parse as 42; a null str throws inside the try and so also
			// returns defValue.
			return Integer.parseInt(str.trim());
		} catch (Exception e) {
			return defValue;
		}
	}

	/**
	 * 对象转整数，失败返回0
	 */
	public static int toInt(Object obj) {
		if (obj == null)
			return 0;
		return toInt(obj.toString(), 0);
	}

	/**
	 * 对象转字符串，null返回""
	 */
	public static String toString(Object obj) {
		return obj == null ? "" : String.valueOf(obj);
	}

	/**
	 * "HH:mm:ss" 转为当天的秒数，失败返回0
	 */
	public static long getSecond(String time) {
		try {
			String[] arr = time.trim().split(":");
			long second = 0;
			for (int i = 0; i < 3; i++) {
				// Each step multiplies by 60 before adding the next part, so "01:02:03" gives
				// (1*60+2)*60+3 = 3723; a missing part counts as 0, so "01:02" gives 3720,
				// fractions are truncated and parts after the third are ignored.
				second = second * 60 + (i < arr.length ? (long) Double.parseDouble(arr[i]) : 0);
			}
			return second;
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * 日期(时间)字符串转为 "yyyy-MM-dd"
	 */
	public static String timeFormate(String time) {
		if (time == null || time.length() < 10)
			return time;
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		try {
			// Parsing and reformatting normalises the first ten characters; if they don't parse,
			// those ten characters are returned as they are.
			return df.format(df.parse(time.substring(0, 10)));
		} catch (Exception e) {
			return time.substring(0, 10);
		}
	}

	public static String dateToString(Date date) {
		// A new formatter per call avoids sharing SimpleDateFormat, which is not thread-safe.
		return new SimpleDateFormat("yyyy-MM-dd").format(date);
	}
}
