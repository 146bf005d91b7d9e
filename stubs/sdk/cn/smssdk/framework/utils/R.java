/*
 * Stand-in for the SMSSDK verification-code service's resource helper (not served by any
 * registry): finds the app's resources by name.
 */
package cn.smssdk.framework.utils;

import android.content.Context;

public class R {

	private R() {
	}

	/** The id of the string resource with this name in the app, or 0 if there is none. */
	public static int getStringRes(Context context, String name) {
		return context.getResources().getIdentifier(name, "string", context.getPackageName());
	}
}
