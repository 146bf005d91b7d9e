/*
 * Drives the app from its main screen under Robolectric, against the market server that
 * AppLauncher.market() controls. It covers opening an app's details, starting, pausing and
 * resuming its download, the no-Wi-Fi prompt, the download centre's tabs, red dots and deletion,
 * the update and ignore lists, and the switch to open once the package is added. Each test reads
 * the app's state back from the DownloadData that ACache keeps under the app id (see cached), and
 * waits with AppLauncher.idleUntil for the asynchronous work to land. The helpers find rows by
 * their shown text and climb from that text to the clickable row view.
 */
package com.seldato.app.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lantenia.app.AppLauncher;
import com.seldato.app.Rm;
import com.seldato.app.activity.ImageViewPagerActivity;
import com.seldato.app.adapter.DownloadingListViewAdapter;
import com.seldato.app.adapter.IgnoreListViewAdapter;
import com.seldato.app.adapter.UpdateListViewAdapter;
import com.seldato.app.cache.ACache;
import com.seldato.app.entity.DownloadData;
import com.seldato.app.entity.Game;
import com.seldato.app.mgr.HttpMgr;

import java.io.File;
import java.io.RandomAccessFile;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * App details, downloads against the market server, the download centre, update/ignore and
 * install/open, all from the app's start. 熊猫跑酷 (id 102) is a Home row; its APK is 1.8M.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadJobsTest {
	/**
	 * Package name of the app with id 102; the APK file name and the launch component below are
	 * both built from it.
	 */
	private static final String PANDA = "com.lantenia.demo.panda";
	/**
	 * 1.8 * 1048576 = 1887436.8, and the cast truncates it to 1887436 bytes, the size a finished
	 * download must reach exactly.
	 */
	private static final long PANDA_LENGTH = (long) (1.8 * 1024 * 1024);

	@Before
	public void noApksLeft() {
		// listFiles gives null when the directory does not exist yet, so the loop then runs over
		// an empty array; clearing the directory keeps an APK from an earlier test from counting
		// as already downloaded.
		File[] old = new File(DownloadMgr.saveDir).listFiles();
		for (File f : old == null ? new File[0] : old)
			f.delete();
	}

	@Test
	public void detailsFromAHomeRowShowTheAppAndOpenItsScreenshots() throws Exception {
		Activity details = details(AppLauncher.launchMain(), "熊猫跑酷");
		String texts = AppLauncher.texts(details.getWindow().getDecorView());
		// The size, description and version are checked in one joined string of all texts on the
		// screen, so the failure message shows everything that was there.
		assertTrue(texts, texts.contains("1.8M") && texts.contains("竹林里的无尽奔跑") && texts.contains("版本：2.0.1"));

		// Takes the first child of the screenshot strip and clicks its second child, so the viewer
		// must open at index 1 of the two images.
		ViewGroup row = (ViewGroup) ((ViewGroup) details.findViewById(Rm.id.imgs_ll)).getChildAt(0);
		row.getChildAt(1).performClick();
		Intent viewer = shadowOf(details).getNextStartedActivity();
		assertEquals(ImageViewPagerActivity.class.getName(), viewer.getComponent().getClassName());
		assertEquals(1, viewer.getIntExtra("imageIndex", -1));
		assertEquals(2, viewer.getStringArrayExtra("imgs").length);
	}

	@Test
	public void downloadShowsProgressPausesResumesAndInstallsAndTheServerCountsIt() throws Exception {
		wifi();
		Activity main = AppLauncher.launchMain();
		long before = serverCount(main, "102");
		Activity details = details(main, "熊猫跑酷");
		ProgressBar bar = details.findViewById(Rm.id.itemProgressBar);
		File apk = new File(DownloadMgr.saveDir, PANDA + "-2.0.1.apk");

		// Slows the APK transfer so the download is still running when pause is clicked; the
		// finally block resets it to 0, so a failed assertion cannot leave later tests slowed.
		AppLauncher.market().throttleApks(256 * 1024);
		try {
			details.findViewById(Rm.id.downloadIcon).performClick();
			assertTrue("progress shown", AppLauncher.idleUntil(() -> bar.getProgress() > 0, 15000));
			details.findViewById(Rm.id.downloadIcon).performClick(); // pause
			// The condition never holds, so this simply lets the main looper run for the whole 300
			// ms while the paused connection stops writing.
			AppLauncher.idleUntil(() -> false, 300); // the cancelled connection winds down
			assertEquals("pause", cached(main, "102").getState());
			// A length strictly between 0 and 1887436 shows that the pause stopped the file
			// part-way rather than before any byte or after the last.
			assertTrue(apk.length() > 0 && apk.length() < PANDA_LENGTH);
		} finally {
			AppLauncher.market().throttleApks(0);
		}
		details.findViewById(Rm.id.downloadIcon).performClick(); // resume
		// After resume the record passes through downloading to install; up to 15 s are allowed
		// for the unthrottled rest of the file.
		assertTrue(AppLauncher.idleUntil(() -> "install".equals(cached(main, "102").getState()), 15000));

		assertEquals(PANDA_LENGTH, apk.length());
		Intent install = shadowOf(details).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// Both sides go through File.getAbsolutePath, so the installer Uri's path and the saved
		// file compare in the same form.
		assertEquals(apk.getAbsolutePath(), new File(install.getData().getPath()).getAbsolutePath());
		// serverCount fetches the home data again, so the count only moves once the app has
		// reported the finished download; exactly one more than before is required.
		assertTrue("op=log counted", AppLauncher.idleUntil(() -> serverCount(main, "102") == before + 1, 10000));
	}

	@Test
	public void offWifiNowifiOnAsksFirstAndAFileLeftAtTheTargetIsDownloadedAgain() throws Exception {
		Activity main = AppLauncher.launchMain(); // Robolectric's network: mobile only
		File apk = new File(DownloadMgr.saveDir, PANDA + "-2.0.1.apk");
		// The save directory may not exist after noApksLeft, so it is created before the
		// placeholder file is written.
		apk.getParentFile().mkdirs();
		try (RandomAccessFile f = new RandomAccessFile(apk, "rw")) {
			// setLength makes a file of the full size without writing any content, so it looks
			// complete by length alone; the check at the end tells it apart from a real download.
			f.setLength(PANDA_LENGTH); // complete, but no download of this record left it there
		}
		ACache.get(main).put("nowifi", "on"); // as OptionsActivity stores it
		Activity details = details(main, "熊猫跑酷");

		details.findViewById(Rm.id.downloadIcon).performClick();
		// With nowifi on and no Wi-Fi the click only opens the question; the record stays in its
		// initial download state until the dialog is answered.
		assertEquals("nothing before the answer", "download", cached(main, "102").getState());
		Dialog ask = ShadowDialog.getLatestDialog();
		((CheckBox) ask.findViewById(Rm.id.checkbox)).setChecked(true);
		ask.findViewById(Rm.id.dialog_button_ok).performClick();
		assertTrue(AppLauncher.idleUntil(() -> "install".equals(cached(main, "102").getState()), 10000));

		assertEquals("off", ACache.get(main).getAsString("nowifi"));
		assertEquals(Intent.ACTION_VIEW, shadowOf(details).getNextStartedActivity().getAction());
		try (RandomAccessFile f = new RandomAccessFile(apk, "r")) {
			// The placeholder's bytes were never written, so a non-zero first long shows that the
			// download rewrote the file instead of taking the one of matching size as done.
			assertTrue("the file installed is the one downloaded", f.readLong() != 0);
		}
	}

	@Test
	public void downloadCentreListsTheFinishedDownloadWithRedDotsAndDeletesIt() throws Exception {
		wifi();
		Activity main = AppLauncher.launchMain();
		Activity details = details(main, "熊猫跑酷");
		details.findViewById(Rm.id.downloadIcon).performClick();
		assertTrue(AppLauncher.idleUntil(() -> "install".equals(cached(main, "102").getState()), 15000));
		AppLauncher.back(details);
		// After backing out of a finished download, the main screen's download button carries a
		// visible tip.
		assertEquals(View.VISIBLE, main.findViewById(Rm.id.download_btn_tip).getVisibility());

		Activity centre = AppLauncher.click(main, Rm.id.download_btn_fl);
		// One second of main-looper time lets the centre build its pages before their tips are
		// read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.INVISIBLE, centre.findViewById(Rm.id.downloadingTip).getVisibility());
		assertEquals(View.VISIBLE, centre.findViewById(Rm.id.downloadedTip).getVisibility());
		tab(centre, "已下载");
		// Opening the finished tab hides its tip; the downloading tip was already invisible
		// because nothing is running.
		assertEquals(View.INVISIBLE, centre.findViewById(Rm.id.downloadedTip).getVisibility());

		// The long click on the row is what makes the delete control act on it; the confirm
		// dialog's OK then removes the row.
		up(findText(centre.findViewById(Rm.id.downloadViewpager), "熊猫跑酷"), Rm.id.itemR).performLongClick();
		shadowOf(Looper.getMainLooper()).idle();
		centre.findViewById(Rm.id.delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(Rm.id.dialog_button_ok).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(findText(centre.findViewById(Rm.id.downloadViewpager), "熊猫跑酷"));

		AppLauncher.back(centre);
		// The centre is opened afresh so the deletion is checked against rebuilt lists, not just
		// the view that was edited.
		centre = AppLauncher.click(main, Rm.id.download_btn_fl);
		tab(centre, "已下载");
		assertNull("still deleted", findText(centre.findViewById(Rm.id.downloadViewpager), "熊猫跑酷"));
	}

	@Test
	public void aRunningDownloadDeletedInTheCentreStaysGone() throws Exception {
		wifi();
		Activity main = AppLauncher.launchMain();
		Activity details = details(main, "熊猫跑酷");
		ProgressBar bar = details.findViewById(Rm.id.itemProgressBar);
		// The throttle keeps the download running while it is deleted from the downloading tab;
		// without it the download could finish first.
		AppLauncher.market().throttleApks(256 * 1024);
		try {
			details.findViewById(Rm.id.downloadIcon).performClick();
			assertTrue("progress shown", AppLauncher.idleUntil(() -> bar.getProgress() > 0, 15000));
			Activity centre = AppLauncher.click(main, Rm.id.download_btn_fl);
			tab(centre, "下载中");
			up(findText(list(centre, DownloadingListViewAdapter.class), "熊猫跑酷"), Rm.id.itemR).performLongClick();
			shadowOf(Looper.getMainLooper()).idle();
			centre.findViewById(Rm.id.delete).performClick();
			ShadowDialog.getLatestDialog().findViewById(Rm.id.dialog_button_ok).performClick();
			// Lets the cancelled transfer wind down for 500 ms, so a late progress update cannot
			// bring the row back before the check.
			AppLauncher.idleUntil(() -> false, 500); // the cancelled connection winds down
			assertNull(findText(list(centre, DownloadingListViewAdapter.class), "熊猫跑酷"));
			AppLauncher.back(centre);
		} finally {
			AppLauncher.market().throttleApks(0);
		}
		Activity reopened = AppLauncher.click(main, Rm.id.download_btn_fl);
		assertNull("still deleted", findText(list(reopened, DownloadingListViewAdapter.class), "熊猫跑酷"));
		AppLauncher.back(reopened);
		// launchMain builds a new main screen, so this checks that the deleted download is not
		// restored from stored state after a restart.
		Activity restarted = AppLauncher.click(AppLauncher.launchMain(), Rm.id.download_btn_fl);
		assertNull("deleted after a restart", findText(list(restarted, DownloadingListViewAdapter.class), "熊猫跑酷"));
	}

	@Test
	public void anOlderInstalledVersionShowsUnderUpdateAndCanBeIgnoredAndUnignored() throws Exception {
		// With version 1.0 installed and 1.3.2 on the server, the record for app 101 must come out
		// in the update state.
		installed("com.lantenia.demo.xinghe", "1.0"); // 星河守卫战 is 1.3.2 on the server
		Activity main = AppLauncher.launchMain();
		// cached gives null until the app has stored a record for 101, so this waits for that
		// first.
		assertTrue(AppLauncher.idleUntil(() -> cached(main, "101") != null, 10000));
		assertEquals("update", cached(main, "101").getState());

		Activity centre = AppLauncher.click(main, Rm.id.download_btn_fl);
		tab(centre, "可更新");
		String update = texts(centre, UpdateListViewAdapter.class);
		assertTrue(update, update.contains("星河守卫战") && update.contains("1.3.2"));
		View row = up(findText(list(centre, UpdateListViewAdapter.class), "星河守卫战"), Rm.id.itemR);
		assertEquals("the installed version", "1.0", ((TextView) row.findViewById(Rm.id.oldVersion)).getText().toString());

		// Setting nowifi on again makes the row's download click open the question; cancel must
		// leave the state at update.
		ACache.get(main).put("nowifi", "on"); // off Wi-Fi: download asks first; cancel starts nothing
		row.findViewById(Rm.id.downloadIcon).performClick();
		ShadowDialog.getLatestDialog().findViewById(Rm.id.dialog_button_cancel).performClick();
		assertEquals("update", cached(main, "101").getState());
		AppLauncher.back(centre);
		// The centre is reopened and its update tab selected again before the ignore step, so the
		// row is looked up on a fresh list.
		centre = AppLauncher.click(main, Rm.id.download_btn_fl);
		tab(centre, "可更新");

		// Ignoring moves the app from the update list to the ignored list, where it still shows
		// the installed version 1.0.
		up(findText(list(centre, UpdateListViewAdapter.class), "星河守卫战"), Rm.id.itemR).findViewById(Rm.id.ignoreIcon).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		tab(centre, "已忽略");
		assertTrue(texts(centre, IgnoreListViewAdapter.class).contains("星河守卫战"));
		assertEquals("1.0", ((TextView) up(findText(list(centre, IgnoreListViewAdapter.class), "星河守卫战"), Rm.id.itemR)
				.findViewById(Rm.id.oldVersion)).getText().toString());
		assertTrue(!texts(centre, UpdateListViewAdapter.class).contains("星河守卫战"));

		// cancelIgnore moves it back: present under update again and gone from the ignored list.
		up(findText(list(centre, IgnoreListViewAdapter.class), "星河守卫战"), Rm.id.itemR).findViewById(Rm.id.cancelIgnore).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		tab(centre, "可更新");
		assertTrue(texts(centre, UpdateListViewAdapter.class).contains("星河守卫战"));
		assertTrue(!texts(centre, IgnoreListViewAdapter.class).contains("星河守卫战"));
	}

	@Test
	public void packageAddedTurnsTheAppToOpenAndOpenLaunchesIt() throws Exception {
		wifi();
		Activity main = AppLauncher.launchMain();
		Activity details = details(main, "熊猫跑酷");
		details.findViewById(Rm.id.downloadIcon).performClick();
		assertTrue(AppLauncher.idleUntil(() -> "install".equals(cached(main, "102").getState()), 15000));
		assertEquals(Intent.ACTION_VIEW, shadowOf(details).getNextStartedActivity().getAction());

		// Registers version 2.0.1 with a launcher activity, then sends the package-added broadcast
		// that turns the record to open.
		installed(PANDA, "2.0.1"); // the user went through the installer
		packageAdded(PANDA);
		assertEquals("open", cached(main, "102").getState());

		// In the open state the same download icon starts the launcher activity that installed
		// registered, PANDA.Main.
		details.findViewById(Rm.id.downloadIcon).performClick();
		Intent launch = shadowOf(details).getNextStartedActivity();
		assertNotNull(launch);
		assertEquals(new ComponentName(PANDA, PANDA + ".Main"), launch.getComponent());
	}

	/* ------------------------------------------------------------------ helpers */

	/** Wi-Fi up and mobile down, so that PhoneInfoUtil.getNet gives "4". */
	private static void wifi() {
		// The shadowed ConnectivityManager is changed for the whole application, so the app sees
		// Wi-Fi on every later lookup in this test.
		ConnectivityManager cm = (ConnectivityManager) AppLauncher.application().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Arguments are detailed state, network type, subtype 0, available, and state; Wi-Fi is
		// built as connected and available.
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
		// The active network is set apart from the per-type entries, so both must point at Wi-Fi
		// for any lookup to see it.
		shadowOf(cm).setActiveNetworkInfo(wifi);
	}

	/** Installs a package with a launcher activity in the PackageManager. */
	private static void installed(String pname, String versionName) throws Exception {
		PackageInfo pi = new PackageInfo();
		pi.packageName = pname;
		pi.versionName = versionName;
		pi.applicationInfo = new ApplicationInfo();
		pi.applicationInfo.packageName = pname;
		ShadowPackageManager pm = shadowOf(AppLauncher.application().getPackageManager());
		// installPackage makes the package and version visible to PackageManager queries; 1.0
		// against the server's version is what gives the update state.
		pm.installPackage(pi);
		ComponentName main = new ComponentName(pname, pname + ".Main");
		// Adds pname + ".Main" with a MAIN/LAUNCHER filter, so a launch intent for the package
		// resolves to that component, which the open test compares against.
		pm.addActivityIfNotPresent(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(main, filter);
	}

	/**
	 * The system's package-added broadcast to the manifest's receivers. Robolectric registers them
	 * without the filter's data scheme, so a "package:" intent matches none by sendBroadcast; it is
	 * handed to the receivers registered for the action.
	 */
	private static void packageAdded(String pname) {
		Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pname));
		boolean delivered = false;
		for (ShadowApplication.Wrapper w : shadowOf(AppLauncher.application()).getRegisteredReceivers()) {
			// Receivers are matched on the action only, since their registered filters carry no
			// data scheme; each match gets onReceive directly on the test thread.
			if (w.intentFilter.hasAction(added.getAction())) {
				w.broadcastReceiver.onReceive(AppLauncher.application(), added);
				delivered = true;
			}
		}
		// Fails when no receiver listens for the action, instead of passing while nothing was
		// delivered.
		assertTrue("PackageReceiver registered from the manifest", delivered);
		// Runs the work the receiver posted to the main looper before the caller reads the state.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the app's details from its Home row. */
	public static Activity details(Activity main, String name) throws Exception {
		ListView list = main.findViewById(Rm.id.homeListView);
		// Waits up to 10 s for the home list to have more than two entries, since getCount
		// includes any header rows.
		assertTrue(AppLauncher.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2, 10000));
		for (int p = 0; p < list.getAdapter().getCount(); p++) {
			// Only rows in sight have views, so each position is selected in turn and the looper
			// idled before the visible views are searched for the name.
			list.setSelection(p);
			shadowOf(Looper.getMainLooper()).idle();
			TextView t = findText(list, name);
			if (t != null) {
				// The click goes to the row's itemR ancestor, which holds the click handler, and
				// the activity it started is taken from AppLauncher.next.
				up(t, Rm.id.itemR).performClick();
				shadowOf(Looper.getMainLooper()).idle();
				return AppLauncher.next(main);
			}
		}
		// Reached when no position of the list showed a view with exactly this text.
		throw new AssertionError("no Home row " + name);
	}

	private static DownloadData cached(Context c, String id) {
		// Gives null when nothing is stored under the id; the cast expects the stored object to be
		// a DownloadData.
		return (DownloadData) ACache.get(c).getAsObject(id);
	}

	private static long serverCount(Activity a, String id) {
		// Asks for home data page 1 through HttpMgr and parses the app's downloadnum; an app not
		// on that page fails the test.
		for (Game g : HttpMgr.getHomeData(1, a).getGames())
			if (id.equals(g.getId()))
				return Long.parseLong(g.getDownloadnum());
		throw new AssertionError("no game " + id);
	}

	private static void tab(Activity centre, String title) {
		View v = findText(centre.findViewById(Rm.id.pagertab), title);
		// The tab title text may sit inside a non-clickable view, so the search climbs to the
		// first clickable ancestor and clicks that.
		while (!v.isClickable())
			v = (View) v.getParent();
		v.performClick();
		// One second of looper time lets the pager settle on the chosen page.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private static ListView list(Activity centre, Class<?> adapter) {
		ViewGroup pager = centre.findViewById(Rm.id.downloadViewpager);
		// Only the pager's current child views are searched, and the first ListView whose adapter
		// is of the given class is returned.
		for (int i = 0; i < pager.getChildCount(); i++) {
			ListView l = pager.getChildAt(i).findViewById(Rm.id.listView);
			if (l != null && adapter.isInstance(l.getAdapter()))
				return l;
		}
		throw new AssertionError("no page with " + adapter.getSimpleName());
	}

	private static String texts(Activity centre, Class<?> adapter) {
		return AppLauncher.texts(list(centre, adapter));
	}

	private static TextView findText(View v, String text) {
		// contentEquals compares the TextView's CharSequence by content, so a styled text still
		// matches when its characters are the same.
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText()))
			return (TextView) v;
		if (v instanceof ViewGroup) {
			// Depth-first in child order: the first match wins, and null comes back when no view
			// under v shows the text.
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				TextView t = findText(((ViewGroup) v).getChildAt(i), text);
				if (t != null)
					return t;
			}
		}
		return null;
	}

	private static View up(View v, int id) {
		// Climbs the parent chain until a view has the id; gives null when the chain runs out
		// without one.
		while (v != null && v.getId() != id)
			v = (View) v.getParent();
		return v;
	}
}
