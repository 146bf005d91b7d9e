/*
 * Stand-in for the Baidu mobile statistics SDK (analytics; not served by any registry): accepts
 * the app key, channel and events and sends nothing anywhere.
 */
package com.baidu.mobstat;

import android.content.Context;

public class StatService {

	private StatService() {
	}

	public static void setAppKey(String appKey) {
	}

	public static void setAppChannel(Context context, String channel, boolean saveChannel) {
	}

	public static void onEvent(Context context, String eventId, String label) {
	}
}
