/*
 * Stand-in for the Vitamio video player library (not served by any registry): formats a playing
 * time for the player's labels.
 */
package io.vov.vitamio.utils;

import java.util.Locale;

public class StringUtils {

	private StringUtils() {
	}

	/** Milliseconds as "mm:ss", or "hh:mm:ss" from one hour on; negative times count as 0. */
	public static String generateTime(long time) {
		long totalSeconds = Math.max(0, time) / 1000;
		long seconds = totalSeconds % 60;
		long minutes = (totalSeconds / 60) % 60;
		long hours = totalSeconds / 3600;
		if (hours > 0) {
			return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
		}
		return String.format(Locale.US, "%02d:%02d", minutes, seconds);
	}
}
