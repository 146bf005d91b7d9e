/*
 * Robolectric tests of the options screen reached from the account screen, plus a web row in the
 * home list and the language switch. Switches are toggled with a real down/up touch pair through
 * tap. Each change is checked by the toast text it shows, compared with a string resource.
 * OptionsActivity is built from the intent the account screen started and is paused, stopped and
 * destroyed before the main screen is used again. Download progress is read back from ACache,
 * which holds the started download ids and their DownloadData.
 */
package com.seldato.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lantenia.app.AppLauncher;
import com.lantenia.app.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obletro.object.base.ChildrenZoneAppliction;
import com.seldato.app.Rm;
import com.seldato.app.cache.ACache;
import com.seldato.app.download.DownloadMgr;
import com.seldato.app.entity.DownloadData;
import com.seldato.app.progressbar.DownloadProgressBar;
import com.seldato.app.receiver.PackageReceiver;
import com.seldato.app.update.UpdateDownloader;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Options (mobile data, delete APK, image cache, version update), web items, language. */
@RunWith(RobolectricTestRunner.class)
public class OptionsActivityTest {

	/** Options as the user reaches it: account button on the main screen, then "set". */
	private static ActivityController<OptionsActivity> options(Activity main) throws Exception {
		// The account button opens the account screen, and its set button starts the options
		// intent. Building that intent here, instead of following it, gives the test a controller
		// it can later pause, stop and destroy.
		Activity account = AppLauncher.click(main, Rm.id.left_menu_btn);
		account.findViewById(Rm.id.set).performClick();
		return Robolectric.buildActivity(OptionsActivity.class, shadowOf(account).getNextStartedActivity()).setup();
	}

	/**
	 * Sends ACTION_DOWN then ACTION_UP at (1,1) with the same timestamp, so the view handles a
	 * touch rather than a performClick; both events go to the same view.
	 */
	private static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	/**
	 * Idles the main looper so a posted toast is shown, then reads the text of the latest toast's
	 * view, which the cast expects to be a TextView.
	 */
	private static String toast() {
		shadowOf(Looper.getMainLooper()).idle();
		return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
	}

	private static String string(int id) {
		return AppLauncher.application().getString(id);
	}

	/**
	 * Waits for the home list to hold a row with a download icon and returns the first one found;
	 * the assertion fails if none appears within the wait.
	 */
	private static ImageView firstDownloadButton(Activity main) throws InterruptedException {
		ListView list = (ListView) main.findViewById(Rm.id.homeListView);
		assertTrue(AppLauncher.idleUntil(() -> list.findViewById(Rm.id.downloadIcon) != null, 10000));
		return (ImageView) list.findViewById(Rm.id.downloadIcon);
	}

	/** The download the list started last, as DownloadMgr keeps it. */
	private static DownloadData lastDownload() {
		ACache cache = ACache.get(AppLauncher.application());
		String ids = cache.getAsString("downloadingId");
		return ids == null ? null : (DownloadData) cache.getAsObject(ids.split(",")[0]);
	}

	@Test
	public void mobileDataSwitchDecidesWhatADownloadButtonDoesOffWifi() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) AppLauncher.application().getSystemService(Context.CONNECTIVITY_SERVICE);
		// An active LTE mobile connection and no Wi-Fi, so the download button's behaviour depends
		// on the mobile-data switch.
		NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
		shadowOf(cm).setActiveNetworkInfo(mobile);
		Activity main = AppLauncher.launchMain();

		ActivityController<OptionsActivity> options = options(main);
		View wifi = options.get().findViewById(Rm.id.wifi_btn);
		// The first tap gives the text_50 toast; with that setting, a download click off Wi-Fi
		// asks first through a dialog with a checkbox.
		tap(wifi);
		assertEquals(string(Rm.string.text_50), toast());
		options.pause().stop().destroy();
		ImageView button = firstDownloadButton(main);
		button.performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue("asks before using mobile data", ask.isShowing() && ask.findViewById(Rm.id.checkbox) != null);
		ask.findViewById(Rm.id.dialog_button_cancel).performClick();
		// Cancelling leaves the button on f_state_download, so nothing started.
		assertEquals(Rm.drawable.f_state_download, shadowOf(button.getDrawable()).getCreatedFromResId());

		options = options(main);
		// A second tap flips the switch back (text_51). The same click then starts at once: the
		// latest dialog is still the old one, and the icon turns to f_state_downloading.
		tap(options.get().findViewById(Rm.id.wifi_btn));
		assertEquals(string(Rm.string.text_51), toast());
		options.pause().stop().destroy();
		button.performClick();
		assertSame("no new dialog", ask, ShadowDialog.getLatestDialog());
		assertEquals(Rm.drawable.f_state_downloading, shadowOf(button.getDrawable()).getCreatedFromResId());
		assertTrue("downloads at once", AppLauncher.idleUntil(() -> lastDownload() != null, 10000));
	}

	@Test
	public void deleteApkSwitchRemovesTheDownloadedApkOnceItsPackageIsInstalled() throws Exception {
		Application app = AppLauncher.application();
		Activity main = AppLauncher.launchMain();
		ActivityController<OptionsActivity> options = options(main);
		options.pause().stop().destroy(); // leaving options unchanged stores the mobile-data prompt as off
		firstDownloadButton(main).performClick();
		// Waits up to 20000 for the download's state to read "install", after which the APK file
		// is expected on disk.
		assertTrue(AppLauncher.idleUntil(() -> lastDownload() != null && "install".equals(lastDownload().getState()), 20000));
		DownloadData data = lastDownload();
		// saveDir plus the last path segment of the download's file, slash included; a file
		// ".../x/a.apk" maps to saveDir + "/a.apk".
		File apk = new File(DownloadMgr.saveDir + data.getFile().substring(data.getFile().lastIndexOf("/")));
		assertTrue(apk.length() > 0);
		// sent to the receiver's component: Robolectric drops the manifest filter's <data scheme>
		Intent installed = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + data.getPname()))
				.setClassName(app, PackageReceiver.class.getName());
		// With the switch still off, the package-added broadcast must leave the APK in place.
		app.sendBroadcast(installed);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("switch off: the APK stays", apk.exists());

		options = options(main);
		// This tap turns on APK deletion, confirmed by the text_52 toast.
		tap(options.get().findViewById(Rm.id.delete_apk_btn));
		assertEquals(string(Rm.string.text_52), toast());
		options.pause().stop().destroy();
		// The same broadcast carrying another package name must not remove the file; only the
		// matching package does.
		app.sendBroadcast(new Intent(installed).setData(Uri.parse("package:other.app")));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("another package leaves it", apk.exists());
		app.sendBroadcast(installed);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(apk.exists());
	}

	@Test
	public void clearingTheImageCacheEmptiesIt() throws Exception {
		Activity main = AppLauncher.launchMain();
		// The image loader's disk cache directory; the wait needs more than one entry so that real
		// icon files are present.
		File dir = ImageLoader.getInstance().getDiskCache().getDirectory();
		assertTrue("icons were cached", AppLauncher.idleUntil(() -> dir.list() != null && dir.list().length > 1, 10000));
		List<String> cached = Arrays.asList(dir.list());
		OptionsActivity options = options(main).get();
		options.findViewById(Rm.id.delete_cache_btn).performClick();
		// Confirming the dialog clears the cache; the text_54 toast follows.
		ShadowDialog.getLatestDialog().findViewById(Rm.id.dialog_button_ok).performClick();
		assertEquals(string(Rm.string.text_54), toast());
		// No file present before clearing may remain, except names starting with "journal".
		for (String name : dir.list())
			assertFalse(name, cached.contains(name) && !name.startsWith("journal"));
		// The memory cache must be emptied as well.
		assertTrue(ImageLoader.getInstance().getMemoryCache().keys().isEmpty());
	}

	@Test
	public void olderBuildIsOfferedTheUpdateDownloadsItAndInstallsIt() throws Exception {
		OptionsActivity options = options(AppLauncher.launchMain()).get();
		options.findViewById(Rm.id.check_update_btn).performClick();
		// The check reaches the server, so wait until the offer dialog with a newVersion view is
		// the latest dialog.
		assertTrue(AppLauncher.idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(Rm.id.newVersion) != null, 10000));
		Dialog offer = ShadowDialog.getLatestDialog();
		// The installed build reads 1.0 and the server offers 1.1.
		assertEquals("当前版本：1.0", ((TextView) offer.findViewById(Rm.id.oldVersion)).getText().toString());
		assertEquals("最新版本：1.1", ((TextView) offer.findViewById(Rm.id.newVersion)).getText().toString());
		offer.findViewById(Rm.id.dialog_button_ok).performClick();
		// OK opens a progress dialog. The wait ends once the latest dialog no longer has a
		// progress view, and the bar kept from before must then stand at 100.
		DownloadProgressBar bar = (DownloadProgressBar) ShadowDialog.getLatestDialog().findViewById(Rm.id.progressBar);
		assertTrue(AppLauncher.idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(Rm.id.progress) == null, 20000));
		assertEquals(100, bar.getProgress());
		Dialog done = ShadowDialog.getLatestDialog();
		done.findViewById(Rm.id.dialog_button_ok).performClick();
		assertFalse("back from the installer, the dialog is gone", done.isShowing());

		// The install request is ACTION_VIEW with the APK MIME type, pointing at
		// com.lantenia.app-1.1.apk inside UpdateDownloader.saveDir, and the file must be
		// non-empty.
		Intent install = shadowOf(options).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		assertEquals(new File(UpdateDownloader.saveDir, "com.lantenia.app-1.1.apk"), apk);
		assertTrue(apk.length() > 0);
	}

	@Test
	public void newestBuildIsToldItIsUpToDate() throws Exception {
		Application app = AppLauncher.application();
		// Version code 2 on the installed package makes this build the newest, so the check shows
		// the text_48 toast instead of an offer dialog.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
		OptionsActivity options = options(AppLauncher.launchMain()).get();
		options.findViewById(Rm.id.check_update_btn).performClick();
		// The toast only comes after the server reply, so wait for any toast before reading its
		// text.
		assertTrue(AppLauncher.idleUntil(() -> ShadowToast.getLatestToast() != null, 10000));
		assertEquals(string(Rm.string.text_48), toast());
	}

	@Test
	public void webItemOpensTheServersPageInTheWebView() throws Exception {
		Activity main = AppLauncher.launchMain();
		ListView list = (ListView) main.findViewById(Rm.id.homeListView);
		// Only waits for the first page of rows; the returned icon is not needed.
		firstDownloadButton(main);
		ListAdapter rows = list.getAdapter();
		int count = rows.getCount();
		rows.getView(count - 1, null, list).performClick(); // the footer loads the next page
		// The next page must make the adapter grow beyond the first-page count.
		assertTrue(AppLauncher.idleUntil(() -> list.getAdapter().getCount() > count, 10000));
		View row = null;
		// Scans every row except the last, which is the footer, for the row named 数字方块; if none
		// matches, row stays null and the next line throws.
		for (int i = 0; row == null && i < list.getAdapter().getCount() - 1; i++) {
			View v = list.getAdapter().getView(i, null, list);
			TextView name = (TextView) v.findViewById(Rm.id.name);
			if (name != null && "数字方块".equals(name.getText().toString()))
				row = v;
		}
		// That row's download-count label shows text_72, and tapping its itemR view opens
		// WebViewActivity.
		assertEquals(string(Rm.string.text_72), ((TextView) row.findViewById(R.id.downloadnum)).getText().toString());
		row.findViewById(R.id.itemR).performClick();
		Activity web = AppLauncher.next(main);
		assertTrue(web instanceof WebViewActivity);

		// The WebView is the first child of main_content; its last loaded URL must be the market
		// server's base URL plus /web/blocks.html.
		WebView view = (WebView) ((android.view.ViewGroup) web.findViewById(Rm.id.main_content)).getChildAt(0);
		String url = shadowOf(view).getLastLoadedUrl();
		assertEquals(AppLauncher.market().baseUrl() + "/web/blocks.html", url);
	}

	@Test
	public void languageSwitchChangesBothPartsAndStaysAfterARestart() throws Exception {
		AppLauncher.playerService(); // the music page binds it
		Activity main = AppLauncher.launchMain();
		TextView market = (TextView) main.findViewById(Rm.id.left_menu_btn);
		// The Chinese typeface and music-page text size recorded here are the baselines for every
		// later comparison.
		Typeface chinese = market.getTypeface();
		main.findViewById(R.id.radio_music).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		float chineseSize = ((TextView) main.findViewById(R.id.zhuji_name_first)).getTextSize();

		main.findViewById(R.id.changeLanguage).performClick();
		// The language button finishes this main activity and starts a new one in the other
		// language.
		assertTrue(main.isFinishing());
		Activity tibetan = AppLauncher.next(main);
		assertNotEquals(chinese, ((TextView) tibetan.findViewById(Rm.id.left_menu_btn)).getTypeface());
		tibetan.findViewById(R.id.radio_music).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Sizes are floats, so they are compared with a 0.1 tolerance.
		assertNotEquals(chineseSize, ((TextView) tibetan.findViewById(R.id.zhuji_name_first)).getTextSize(), 0.1);

		// a restart: the application reads its setting anew and the locale is set from the cache
		ChildrenZoneAppliction app = ChildrenZoneAppliction.getInstance();
		// setYuyan(false) and then getYuYan stand for a fresh start. Forcing the locale to
		// SIMPLIFIED_CHINESE ensures that any Tibetan setting seen after launch comes from stored
		// state, not from the earlier run.
		app.setYuyan(false);
		app.getYuYan();
		Configuration config = app.getResources().getConfiguration();
		config.locale = Locale.SIMPLIFIED_CHINESE;
		app.getResources().updateConfiguration(config, null);
		Activity restarted = AppLauncher.launchMain();
		// After the launch the locale is TRADITIONAL_CHINESE and getYuyan is true, matching the
		// switch made before the restart.
		assertEquals(Locale.TRADITIONAL_CHINESE, app.getResources().getConfiguration().locale);
		assertTrue(app.getYuyan());
		assertNotEquals(chinese, ((TextView) restarted.findViewById(Rm.id.left_menu_btn)).getTypeface());
		restarted.findViewById(R.id.radio_music).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNotEquals(chineseSize, ((TextView) restarted.findViewById(R.id.zhuji_name_first)).getTextSize(), 0.1);

		// Switching once more restores the Chinese typeface and clears the flag.
		restarted.findViewById(R.id.changeLanguage).performClick();
		Activity back = AppLauncher.next(restarted);
		assertEquals(chinese, ((TextView) back.findViewById(Rm.id.left_menu_btn)).getTypeface());
		assertFalse(app.getYuyan());
	}
}
