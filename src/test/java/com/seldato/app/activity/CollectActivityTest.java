/*
 * Robolectric test that ticks the collect box on an app's details page and then checks the
 * collected-apps screen, which it reaches from the account screen through a dialog. It collects
 * 熊猫跑酷 and expects that name and 竹林里的无尽奔跑 in the list, with an empty tip. It then uncollects the
 * app and expects the name gone and the empty-list tip shown. Both helpers leave the test back on
 * the main activity they were given, so each call starts from the same screen.
 */
package com.seldato.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lantenia.app.AppLauncher;
import com.seldato.app.Rm;
import com.seldato.app.download.DownloadJobsTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Collecting an app on its details page and finding it among the collected apps. */
@RunWith(RobolectricTestRunner.class)
public class CollectActivityTest {

	@Test
	public void anAppCollectedOnItsDetailsPageIsListedUntilUncollected() throws Exception {
		Activity main = AppLauncher.launchMain();
		collect(main, "熊猫跑酷", true);

		Activity collected = openCollected(main);
		String texts = AppLauncher.texts(collected.getWindow().getDecorView());
		assertTrue(texts, texts.contains("熊猫跑酷") && texts.contains("竹林里的无尽奔跑"));
		// The tip stays empty while an app is collected; after uncollecting, the same view holds
		// the empty-list message.
		assertEquals("", ((TextView) collected.findViewById(Rm.id.tip)).getText().toString());
		// Return to main so the next collect call opens the details page from the main screen
		// again.
		AppLauncher.back(collected);

		collect(main, "熊猫跑酷", false);
		collected = openCollected(main);
		assertTrue(!AppLauncher.texts(collected.getWindow().getDecorView()).contains("熊猫跑酷"));
		assertEquals("您还没有收藏任何应用", ((TextView) collected.findViewById(Rm.id.tip)).getText().toString());
	}

	/** Ticks or unticks the collect box on the app's details page, then goes back. */
	private static void collect(Activity main, String name, boolean collect) throws Exception {
		Activity details = DownloadJobsTest.details(main, name);
		CheckBox box = details.findViewById(Rm.id.collect);
		// The box must be in the opposite state before the click, so collecting an already
		// collected app, or uncollecting one that is not collected, fails here.
		assertEquals(!collect, box.isChecked());
		box.performClick();
		AppLauncher.back(details);
	}

	/** Account screen, its collect button, then 应用收藏 in the dialog. */
	private static Activity openCollected(Activity main) throws Exception {
		Activity account = AppLauncher.click(main, Rm.id.left_menu_btn);
		account.findViewById(Rm.id.collect).performClick();
		// Runs pending main-looper work so the dialog exists before ShadowDialog.getLatestDialog
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		ShadowDialog.getLatestDialog().findViewById(Rm.id.software).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The collected-apps screen is whatever activity the account screen starts next.
		return AppLauncher.next(account);
	}
}
