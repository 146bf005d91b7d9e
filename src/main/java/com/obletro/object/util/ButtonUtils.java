package com.obletro.object.util;

/**
 * Rejects repeat clicks app-wide: one timestamp is shared by every caller, so a click on one
 * button also blocks other buttons for 500 ms.
 */
public class ButtonUtils {
	private static long lastClickTime;

	/**
	 * this function is to filter multiple clicking.
	 * 
	 * @return
	 */
	public synchronized static boolean isFastClick() {
		long time = System.currentTimeMillis();
		// Rejected clicks do not move lastClickTime. The window counts from the last accepted
		// click: clicks at 0, 300 and 600 ms give false, true, false.
		if (time - lastClickTime < 500) {
			return true;
		} else {
			lastClickTime = time;
			return false;
		}

	}
}
