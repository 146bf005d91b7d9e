/*
 * Robolectric tests of the launch path and the main screen. They cover the splash screen handing
 * over to MainActivity after about two seconds, the title bar buttons and eight tabs, and the page
 * count after recreation. They also check tab and pager sync, the search box passing the hot word
 * to the music or video search, and the download red dot. Tests that start from the launch intent
 * or build the activity directly call AppLauncher.startServers first; the others use
 * AppLauncher.launchMain.
 */
package com.seldato.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lantenia.app.AppLauncher;
import com.lantenia.app.R;
import com.obletro.object.ui.activity.music.Shoushuo;
import com.obletro.object.ui.activity.video.VideoSearchActivity;
import com.seldato.app.Rm;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

/** From the launcher into the main screen, its tabs and its title bar buttons. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void launcherShowsSplashThenMainWithTitleBarAndTabs() throws Exception {
		AppLauncher.startServers();
		Activity logo = AppLauncher.start(AppLauncher.launchIntent());
		assertTrue(logo instanceof LogoActivity);
		assertTrue(((android.view.ViewGroup) logo.findViewById(android.R.id.content)).getChildCount() > 0);
		// Idling 1900 ms and then 200 ms brackets the splash delay: nothing has started at 1.9 s,
		// and the splash is finishing by 2.1 s.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertNull("not before 2 s", shadowOf(logo).peekNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertTrue(logo.isFinishing());
		Activity main = AppLauncher.next(logo);
		assertTrue(main instanceof MainActivity);

		// Every title bar control must be visible on the main screen.
		for (int id : new int[] { Rm.id.left_menu_btn, Rm.id.searchll, Rm.id.searchIcon, R.id.changeLanguage, Rm.id.download_btn_fl })
			assertEquals(View.VISIBLE, main.findViewById(id).getVisibility());
		RadioGroup tabs = (RadioGroup) main.findViewById(R.id.radiogroup);
		// One line per tab label, in order, each ending in a newline: eight tabs, matching the
		// eight pages the pager's adapter reports below.
		assertEquals("首页\n精选\n排行\n游戏\n软件\n资讯\n视频\n音乐\n", AppLauncher.texts(tabs));
		assertEquals(8, ((ViewPager) main.findViewById(R.id.pager)).getAdapter().getCount());
	}

	@Test
	public void aRecreatedMainShowsEachPageOnce() throws Exception {
		AppLauncher.startServers();
		org.robolectric.android.controller.ActivityController<MainActivity> main =
				org.robolectric.Robolectric.buildActivity(MainActivity.class).setup();
		// Pager children before recreation; pages added a second time by the recreated activity
		// would raise this count.
		int pages = ((ViewPager) main.get().findViewById(R.id.pager)).getChildCount();
		main.recreate(); // as on a turn of the screen
		// Let the recreated activity finish its setup before counting again.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(pages, ((ViewPager) main.get().findViewById(R.id.pager)).getChildCount());
	}

	@Test
	public void tabsAndPagesFollowEachOtherAndTitleButtonsOpenTheirScreens() throws Exception {
		Activity main = AppLauncher.launchMain();
		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		RadioGroup tabs = (RadioGroup) main.findViewById(R.id.radiogroup);

		main.findViewById(R.id.radio_game).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// radio_game is the fourth tab, so the pager index becomes 3; moving the pager to 4 must
		// in turn check radio_software.
		assertEquals(3, pager.getCurrentItem());
		pager.setCurrentItem(4); // a swipe to the next page
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.id.radio_software, tabs.getCheckedRadioButtonId());

		// AppLauncher.click returns the activity the click started, checked here by type.
		assertTrue(AppLauncher.click(main, Rm.id.left_menu_btn) instanceof AccountActivity);
		assertTrue(AppLauncher.click(main, Rm.id.download_btn_fl) instanceof DownloaderActivity);

		TextView word = (TextView) main.findViewById(R.id.searchword);
		// The search word arrives from the server asynchronously; the wait must succeed before its
		// text is compared with the intent extras below.
		assertTrue("a hot word from the server", AppLauncher.idleUntil(() -> word.length() > 0, 10000));
		// The screen the search box opens depends on the selected tab: music starts Shoushuo with
		// extra "name", video starts VideoSearchActivity with extra "VIDEO_NAME", and both carry
		// the shown word.
		main.findViewById(R.id.radio_music).performClick();
		main.findViewById(Rm.id.searchll).performClick();
		Intent music = shadowOf(main).getNextStartedActivity();
		assertEquals(Shoushuo.class.getName(), music.getComponent().getClassName());
		assertEquals(word.getText().toString(), music.getStringExtra("name"));
		main.findViewById(R.id.radio_video).performClick();
		main.findViewById(Rm.id.searchIcon).performClick();
		Intent video = shadowOf(main).getNextStartedActivity();
		assertEquals(VideoSearchActivity.class.getName(), video.getComponent().getClassName());
		assertEquals(word.getText().toString(), video.getStringExtra("VIDEO_NAME"));
	}

	@Test
	public void redDotShowsOnceADownloadStarts() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) AppLauncher.application().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Wi-Fi connected and active, mobile disconnected, so the download click below is made on
		// Wi-Fi.
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, false, NetworkInfo.State.DISCONNECTED));
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setActiveNetworkInfo(wifi);

		Activity main = AppLauncher.launchMain();
		View dot = main.findViewById(Rm.id.download_btn_tip);
		// No red dot before any download.
		assertFalse(dot.isShown());
		ListView list = (ListView) main.findViewById(Rm.id.homeListView);
		// Home rows load from the server, so wait until a row with a download icon exists before
		// clicking it.
		assertTrue(AppLauncher.idleUntil(() -> list.findViewById(Rm.id.downloadIcon) != null, 10000));
		list.findViewById(Rm.id.downloadIcon).performClick();
		// After the click the dot must turn visible within the wait.
		assertTrue(AppLauncher.idleUntil(() -> dot.getVisibility() == View.VISIBLE, 10000));
	}
}
