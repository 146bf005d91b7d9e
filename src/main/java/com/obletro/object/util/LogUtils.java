package com.obletro.object.util;

import android.util.Log;

/**
 * 日志工具: android.util.Log behind one switch, with a default tag for the one-argument form.
 */
public class LogUtils {

	private static final String TAG = "ChildrenZone";

	// 是否输出日志
	public static boolean isDebug = true;

	public static void e(String msg) {
		e(TAG, msg);
	}

	public static void e(String tag, String msg) {
		if (isDebug) {
			Log.e(tag, String.valueOf(msg));
		}
	}

	public static void d(String tag, String msg) {
		if (isDebug) {
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void v(String tag, String msg) {
		if (isDebug) {
			Log.v(tag, String.valueOf(msg));
		}
	}
}
