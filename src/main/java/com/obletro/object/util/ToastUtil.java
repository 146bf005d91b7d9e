package com.obletro.object.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * 短提示. Callers pass server messages and raw error bodies, which can be null or empty; those
 * show nothing.
 */
public class ToastUtil {

	public static void showShortToast(Context context, String msg) {
		if (context == null || TextUtils.isEmpty(msg)) {
			return;
		}
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
