/*
 * Stand-in for the ShareSDK social-sharing framework (not served by any registry): there are no
 * platforms to set up, so initialising does nothing.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	private ShareSDK() {
	}

	public static void initSDK(Context context) {
	}
}
