/*
 * Checks the market's Home page from the app's start: the banner with one dot per ad, tiles,
 * topics and app rows, paging up to the seed's 25 apps, and what tiles, topic rows, app rows and
 * the banner open. The static helpers are shared with the Game and Software tests: loaded waits
 * for a list to have rows, rows counts items without headers and footers, row scrolls an item into
 * sight and returns its view, and pullUp drags past the end and returns any toast text. pullUp
 * resets the toast record first, so only a toast from that pull is returned.
 */
package com.seldato.app.fragment;

import static com.lantenia.app.AppLauncher.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lantenia.app.AppLauncher;
import com.seldato.app.Rm;
import com.seldato.app.activity.DetailsActivity;
import com.seldato.app.activity.FlagHomeActivity;
import com.seldato.app.activity.TopicHomeActivity;
import com.seldato.app.activity.WebViewActivity;
import com.seldato.app.entity.DownloadData;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The market's Home page from the app's start: banner, tiles, topics and apps, paging up to the
 * server's last page, and what its tiles, topic rows and app rows open. Seed: 25 apps, 10 a page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HomePageTest {
	/**
	 * The toast text shown when the server has no further page; pullUp returns it for comparison.
	 */
	static final String NO_MORE = "没有更多了";

	@Test
	public void homeShowsBannerTilesTopicsAndAppsAndPagesUntilTheServerSaysNoMore() throws Exception {
		Activity main = AppLauncher.launchMain();
		ListView list = loaded(main, Rm.id.homeListView);
		String texts = AppLauncher.texts(list);
		assertTrue(texts, texts.contains("官方推荐") && texts.contains("最新上架") && texts.contains("星河守卫战")
				&& texts.contains("暑期必玩"));
		// Four home ads give four dots in point_group.
		assertEquals("one banner dot per home ad", 4, ((ViewGroup) main.findViewById(Rm.id.point_group)).getChildCount());
		assertEquals(View.GONE, ((View) list.getParent()).findViewById(Rm.id.progressBar).getVisibility());
		assertEquals(10, rows(list));

		// 25 apps at 10 a page: pulls reach 20, then 25 with no toast, and a pull for 26 gets the
		// no-more toast.
		assertEquals(null, pullUp(list, 20));
		assertEquals(null, pullUp(list, 25));
		assertEquals(NO_MORE, pullUp(list, 26));
		assertEquals(25, rows(list));
	}

	@Test
	public void eachFlagTileOpensItsListWhichPagesToTheEnd() throws Exception {
		Activity main = AppLauncher.launchMain();
		loaded(main, Rm.id.homeListView);
		int[] tiles = { Rm.id.e, Rm.id.h, Rm.id.c, Rm.id.n };
		int[] titles = { Rm.string.text_25, Rm.string.text_26, Rm.string.text_27, Rm.string.text_28 };
		int[] totals = { 9, 10, 12, 10 }; // apps of the seed carrying each home flag
		// Each tile opens a flag list, which is checked for its title, its closed loading dialog
		// and its total once paging stops.
		for (int i = 0; i < tiles.length; i++) {
			Activity flag = AppLauncher.click(main, tiles[i]);
			assertTrue(flag instanceof FlagHomeActivity);
			assertEquals(main.getString(titles[i]), ((TextView) flag.findViewById(Rm.id.title)).getText().toString());
			ListView list = loaded(flag, Rm.id.flagHomeListView);
			assertFalse("loading dialog closes", ShadowDialog.getLatestDialog().isShowing());
			String message = null;
			// Each pull asks for one row more than is shown; with a total of 12 the first pull
			// reaches 12 with no toast and the second gets it, while 9 or 10 toast on the first;
			// three pulls is the limit.
			for (int pulls = 0; message == null && pulls < 3; pulls++)
				message = pullUp(list, rows(list) + 1);
			assertEquals(NO_MORE, message);
			assertEquals(totals[i], rows(list));
		}
	}

	@Test
	public void topicRowOpensItsListWhichPages() throws Exception {
		Activity main = AppLauncher.launchMain();
		ListView home = loaded(main, Rm.id.homeListView);
		// Loads the second page, since the third topic sits over row 12, which is not among the
		// first 10.
		pullUp(home, 20);
		// the third topic stands over row 12, on the second page
		row(home, 12).findViewById(Rm.id.topic).performClick();
		Activity topic = AppLauncher.next(main);
		assertTrue(topic instanceof TopicHomeActivity);
		assertEquals("小工具大用处", ((TextView) topic.findViewById(Rm.id.title)).getText().toString());
		ListView list = loaded(topic, Rm.id.topicHomeListView);
		assertEquals(10, rows(list));
		// The topic has 11 apps: 10 on its first page, 11 after one pull, then the toast.
		assertEquals(null, pullUp(list, 11));
		assertEquals(NO_MORE, pullUp(list, 12));
		assertEquals(11, rows(list));
	}

	@Test
	public void bannerAndAppRowOpenDetailsAndWebRowOpensWebView() throws Exception {
		Activity main = AppLauncher.launchMain();
		ListView home = loaded(main, Rm.id.homeListView);
		View banner = main.findViewById(Rm.id.viewpager);
		long t = SystemClock.uptimeMillis();
		// Down and up 50 ms apart and only 2 and 1 pixels apart count as a tap on the banner page
		// in sight, not a swipe.
		banner.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		banner.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 102, 101, 0));
		Activity details = AppLauncher.next(main);
		assertTrue(details instanceof DetailsActivity);
		// the ads 101 102 109 201 came after the banner's start page 1073741823, which shows the fourth
		assertEquals("the ad on the banner's page", "201", ((DownloadData) details.getIntent().getSerializableExtra("downloadData")).getId());
		// The dot at index 3 is lit, matching the fourth ad shown on the banner's page.
		assertTrue("its dot is lit", ((ViewGroup) main.findViewById(Rm.id.point_group)).getChildAt(3).isEnabled());
		assertEquals("随手记账", ((TextView) details.findViewById(Rm.id.name)).getText().toString());

		// Row 1 is the second app row under the headers; its click opens details for app 102.
		row(home, 1).findViewById(Rm.id.itemR).performClick();
		details = AppLauncher.next(main);
		assertTrue(details instanceof DetailsActivity);
		assertEquals("102", ((DownloadData) details.getIntent().getSerializableExtra("downloadData")).getId());

		pullUp(home, 20);
		row(home, 12).findViewById(Rm.id.itemR).performClick(); // app 113, catid 9
		Activity web = AppLauncher.next(main);
		assertTrue(web instanceof WebViewActivity);
		assertTrue(web.getIntent().getStringExtra("url").endsWith("/web/blocks.html"));
	}

	static ListView loaded(Activity activity, int listId) throws InterruptedException {
		// Waits up to 10 s for the list to exist and to hold at least one item; the activity may
		// not have built it yet.
		assertTrue("list loads", idleUntil(() -> activity.findViewById(listId) != null
				&& rows((ListView) activity.findViewById(listId)) > 0, 10000));
		return (ListView) activity.findViewById(listId);
	}

	static int rows(ListView list) {
		// getCount includes headers and footers, so they are taken off; a list with no adapter
		// counts as empty.
		return list.getAdapter() == null ? 0 : list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The view of the list's row (0 = first item under the headers), scrolled into sight. */
	static View row(ListView list, int row) {
		// Adapter positions count the headers, so the row index is shifted by them before
		// selecting.
		list.setSelection(list.getHeaderViewsCount() + row);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// Child views start at the first visible position; with one header, row 12 at first
		// visible position 13 is child 0.
		return list.getChildAt(list.getHeaderViewsCount() + row - list.getFirstVisiblePosition());
	}

	/**
	 * Scrolls to the last row, drags the list up past it and lets go; waits until the list holds
	 * {@code rowsAfter} rows or a toast shows, and returns the toast's text (null: none).
	 */
	static String pullUp(ListView list, int rowsAfter) throws InterruptedException {
		// Resetting makes getLatestToast return null until a new toast shows, so an earlier toast
		// cannot answer this pull.
		ShadowToast.reset();
		// Scrolls the last row into sight so the drag starts at the end of the list.
		row(list, rows(list) - 1);
		long t = SystemClock.uptimeMillis();
		// The drag starts at 80% of the list's height and moves up 40 px in each of ten steps, 400
		// px in all, ending with the lift at y - 400.
		float x = list.getWidth() / 2f, y = list.getHeight() * 0.8f;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, y - 40 * i, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y - 400, 0));
		// Waits up to 10 s for enough rows or a toast; the return value is not checked, so a
		// timeout just gives whatever toast there is.
		idleUntil(() -> rows(list) >= rowsAfter || ShadowToast.getLatestToast() != null, 10000);
		Toast toast = ShadowToast.getLatestToast();
		// The toast's view is taken to be a TextView, and its text is returned; null means no
		// toast appeared.
		return toast == null ? null : ((TextView) toast.getView()).getText().toString();
	}
}
