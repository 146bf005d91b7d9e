/*
 * Stand-in for the Vitamio video player library (not served by any registry): the stand-in player
 * needs no native decoders, so the library check always passes.
 */
package io.vov.vitamio;

import android.app.Activity;

public class LibsChecker {

	private LibsChecker() {
	}

	public static boolean checkVitamioLibs(Activity activity) {
		return true;
	}
}
