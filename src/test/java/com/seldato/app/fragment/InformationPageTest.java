/*
 * Drives the Information page of the main screen under Robolectric against the market server.
 * informationPage launches the main activity, switches to the page and waits until its list has an
 * adapter, and every test starts from that list. details taps a view, takes the next started
 * activity and waits for its title to fill in, so tests can chain from the list to notice screens
 * and onward. toast and toastIs poll the latest Toast text, and tests call ShadowToast.reset
 * before an action so an earlier toast with the same text cannot satisfy the next wait. Counts
 * that the app changes on the server are read back through HttpMgr before and after, so the checks
 * hold whatever the server held at the start.
 */
package com.seldato.app.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lantenia.app.AppLauncher;
import com.lantenia.app.R;
import com.seldato.app.activity.ImageViewPagerActivity;
import com.seldato.app.activity.InformationDetailsActivity;
import com.seldato.app.asyncTask.FlagInformationDataTask;
import com.seldato.app.entity.information.Notice;
import com.seldato.app.mgr.HttpMgr;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

/** The Information page of the main screen and the notice screens it opens, against the market server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class InformationPageTest {

	/** The Information page's list (header included), once its first page of notices is listed. */
	private static ListView informationPage() throws Exception {
		Activity main = AppLauncher.launchMain();
		main.findViewById(R.id.radio_information).performClick();
		// Runs the work posted by the click so the page switch has happened before the list is
		// looked up.
		shadowOf(Looper.getMainLooper()).idle();
		final ListView list = (ListView) main.findViewById(R.id.listView);
		// A non-null adapter is taken as the sign that the first page of notices has been listed;
		// the wait is bounded at 15000 ms and the assert fails if idleUntil gives up.
		assertTrue("notices listed", AppLauncher.idleUntil(() -> list.getAdapter() != null, 15000));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the pager's scroll to the page
		return list;
	}

	private static String toast() {
		Toast t = ShadowToast.getLatestToast();
		// Null when no toast has been shown since the last ShadowToast.reset; otherwise the text
		// is read from the toast's view, which is cast to a TextView.
		return t == null ? null : ((TextView) t.getView()).getText().toString();
	}

	private static boolean toastIs(Activity a, int resId) throws InterruptedException {
		// equals is called on the resource string, so a null toast text gives false and the
		// polling goes on instead of throwing, until the texts match or 15000 ms pass.
		return AppLauncher.idleUntil(() -> a.getString(resId).equals(toast()), 15000);
	}

	/** Taps the view (if any), opens the notice details asked for and waits for the notice to be shown. */
	private static Activity details(Activity from, View tapped) throws Exception {
		// A null view means the caller has already started the navigation itself, as the banner
		// touch test does.
		if (tapped != null) tapped.performClick();
		Activity d = AppLauncher.next(from);
		assertTrue(d instanceof InformationDetailsActivity);
		final TextView title = (TextView) d.findViewById(R.id.title_tv);
		// The title filling in marks the notice as fetched; returning earlier would hand back a
		// screen whose fields are still empty.
		assertTrue("notice shown", AppLauncher.idleUntil(() -> title.getText().length() > 0, 15000));
		return d;
	}

	@Test
	public void pageShowsBannersSlotsAndListAndPagesOn() throws Exception {
		ListView list = informationPage();
		Activity main = (Activity) list.getContext();
		ViewGroup page = (ViewGroup) list.getParent();
		// Once the list is loaded the page's own spinner must be hidden.
		assertEquals("the page's spinner goes", View.GONE, page.findViewById(R.id.progressBar).getVisibility());
		// The banner indicator holds one child per banner, so three banners give three dots.
		assertEquals("one dot per banner", 3, ((ViewGroup) list.findViewById(R.id.point_group)).getChildCount());
		// title_0 and title_2 are read from the header's first and third slots, and typeName_1 is
		// the type label of the second slot.
		assertEquals("应用市场全新改版上线", ((TextView) list.findViewById(R.id.title_0)).getText().toString());
		assertEquals("暑期下载有礼活动开启", ((TextView) list.findViewById(R.id.title_2)).getText().toString());
		assertEquals("攻略", ((TextView) list.findViewById(R.id.typeName_1)).getText().toString());
		// header + notices 4..10 two a row + footer
		assertEquals(1 + 4 + 1, list.getAdapter().getCount());

		// The count above puts the footer at the adapter's last position; clicking it is what asks
		// for the next page.
		final View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		final View hint = footer.findViewById(R.id.xlistview_footer_hint_textview);
		footer.performClick();
		// Page 2 adds one row, taking the count from 6 to 7, and the hint becoming visible again
		// marks the load as finished rather than merely started.
		assertTrue("page 2 appended", AppLauncher.idleUntil(() -> hint.getVisibility() == View.VISIBLE && list.getAdapter().getCount() == 1 + 5 + 1, 15000));
		// Position 5 is the last row before the footer, which is the row page 2 added (position 0
		// is the header).
		assertTrue(AppLauncher.texts(list.getAdapter().getView(5, null, list)).contains("晒出你的农场"));
		// There is no third page, so this click must end in the no-more toast instead of new rows.
		footer.performClick();
		assertTrue(AppLauncher.idleUntil(() -> "没有更多了".equals(toast()), 15000));
	}

	@Test
	public void bannerSlotRowAndFlagListOpenTheirNotices() throws Exception {
		ListView list = informationPage();
		Activity main = (Activity) list.getContext();
		View banner = list.findViewById(R.id.viewpager);
		long t = SystemClock.uptimeMillis();
		// A down and an up only a couple of pixels apart and 50 ms later form a tap on the first
		// banner, which opens its notice.
		banner.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
		banner.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 52, 51, 0));
		// details gets a null view because the touch has already started the activity.
		assertEquals("应用市场全新改版上线", ((TextView) details(main, null).findViewById(R.id.title_tv)).getText());

		Activity slot = details(main, list.findViewById(R.id.fl_1));
		assertEquals("熊猫跑酷新手攻略", ((TextView) slot.findViewById(R.id.title_tv)).getText().toString());

		// Position 1 is the first notice row after the header.
		View row = list.getAdapter().getView(1, null, list);
		Activity rowDetails = details(main, row.findViewById(R.id.fl_02));
		assertEquals("糖果消消乐高分秘诀", ((TextView) rowDetails.findViewById(R.id.title_tv)).getText().toString());

		// game_b opens a second list of notices.
		list.findViewById(R.id.game_b).performClick();
		Activity flag = AppLauncher.next(main);
		final ListView flagList = (ListView) flag.findViewById(R.id.listView);
		assertTrue(AppLauncher.idleUntil(() -> flagList.getAdapter() != null, 15000));
		String texts = AppLauncher.texts(flagList);
		// The opened list must contain some notices and leave another out, so it is not the full
		// list; texts is passed as the message so a failure shows the whole list text.
		assertTrue(texts, texts.contains("游戏攻略，玩得更轻松") && texts.contains("象棋大师开局十式") && !texts.contains("周末赛车大奖赛"));
		// Position 1, past the list's header at 0, is the first notice.
		Activity flagDetails = details(flag, flagList.getAdapter().getView(1, null, flagList));
		assertEquals("熊猫跑酷新手攻略", ((TextView) flagDetails.findViewById(R.id.title_tv)).getText().toString());

		// a success reply without a page: the list task's spinner dialog still closes
		final Map<String, Object> noPage = new HashMap<String, Object>();
		noPage.put("code", "0");
		// The double-brace subclass calls the task's callbacks directly on this thread without
		// executing it, so the pre-step can show its dialog and the post-step receives a map with
		// code 0 and no page data.
		new FlagInformationDataTask(flag, 1, "1") {{ onPreExecute(); onPostExecute(noPage); }};
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void likeAndStarAskForLoginThenCountOnTheServer() throws Exception {
		ListView list = informationPage();
		Activity main = (Activity) list.getContext();
		// The notice behind fl_2 is the one read back from the server below as 1003.
		Activity d = details(main, list.findViewById(R.id.fl_2));
		d.findViewById(R.id.zan).performClick();
		// Before login, liking only brings up the text_1 prompt.
		assertTrue("login prompt", toastIs(d, R.string.text_1));
		// Cleared so the second prompt has to be a new toast, not the one already shown.
		ShadowToast.reset();
		((RatingBar) d.findViewById(R.id.ratingBar)).setRating(4);
		d.findViewById(R.id.comment_ok).performClick();
		assertTrue("login prompt", toastIs(d, R.string.text_1));

		// A fresh number on each run is 139 followed by eight digits of the nanosecond clock; for
		// example, nanoTime 123456789012 gives 13956789012, so register does not meet an existing
		// account.
		String phone = "139" + String.format("%08d", System.nanoTime() % 100000000L);
		// Code "0" from register means the account was made.
		assertEquals("0", HttpMgr.register(main, phone, "secret1", "", "").get("code"));
		Activity account = AppLauncher.click(main, R.id.left_menu_btn);
		Activity login = AppLauncher.click(account, R.id.login);
		((EditText) login.findViewById(R.id.ph)).setText(phone);
		((EditText) login.findViewById(R.id.pw)).setText("secret1");
		login.findViewById(R.id.login).performClick();
		// The login screen finishing marks the login as done.
		assertTrue("logged in", AppLauncher.idleUntil(login::isFinishing, 15000));

		// Read from the server before the like and the rating, so the later check compares with
		// whatever the counts were.
		Notice before = (Notice) HttpMgr.noticedetail("1003", main).get("notice");
		ShadowToast.reset();
		d.findViewById(R.id.zan).performClick();
		assertTrue(toastIs(d, R.string.text_127));
		ShadowToast.reset();
		d.findViewById(R.id.comment_ok).performClick();
		assertTrue(toastIs(d, R.string.text_128));
		Notice after = (Notice) HttpMgr.noticedetail("1003", main).get("notice");
		// The counts come back as strings, hence the parse; the like and the 4-star rating must
		// each add exactly one.
		assertEquals(Integer.parseInt(before.getZan()) + 1, Integer.parseInt(after.getZan()));
		assertEquals(Integer.parseInt(before.getStar4()) + 1, Integer.parseInt(after.getStar4()));

		ShadowToast.reset();
		d.findViewById(R.id.zan).performClick();
		// A second like by the same user is answered with a refusal toast.
		assertTrue("one like per user", AppLauncher.idleUntil(() -> "您已经赞过了".equals(toast()), 15000));

		// a list row likes its own notice: row 0's first half is notice 4
		int zan = Integer.parseInt(((Notice) HttpMgr.noticedetail("1004", main).get("notice")).getZan());
		ShadowToast.reset();
		// Row 1 is the first row after the header, and zan_01 likes that row's first notice, which
		// the comment above gives as 1004.
		list.getAdapter().getView(1, null, list).findViewById(R.id.zan_01).performClick();
		assertTrue(toastIs(main, R.string.text_127));
		assertEquals(zan + 1, Integer.parseInt(((Notice) HttpMgr.noticedetail("1004", main).get("notice")).getZan()));
	}

	@Test
	public void imagesPageThrough() throws Exception {
		ListView list = informationPage();
		Activity main = (Activity) list.getContext();
		Activity d = details(main, list.findViewById(R.id.fl_1)); // three images
		ViewGroup imgs = (ViewGroup) d.findViewById(R.id.imgs_ll);
		// At first only one row of two thumbnails is shown; expand adds the second row for the
		// third image.
		assertEquals("first row of two", 1, imgs.getChildCount());
		d.findViewById(R.id.expand_img).performClick();
		assertEquals(2, imgs.getChildCount());

		((ViewGroup) imgs.getChildAt(0)).getChildAt(1).performClick();
		// Tapping the second thumbnail must open the viewer at that image, index 1 of 3.
		Activity viewer = AppLauncher.next(d);
		assertTrue(viewer instanceof ImageViewPagerActivity);
		ViewPager pager = (ViewPager) viewer.findViewById(R.id.imageViewPager);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		// arrowScroll moves one page right, and idling lets the switch run, ending on index 2, the
		// last image.
		pager.arrowScroll(View.FOCUS_RIGHT);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, pager.getCurrentItem());
	}

	@Test
	public void shareListsTheShareTargets() throws Exception {
		// Both activities are registered in the package manager with a filter for ACTION_SEND of
		// text/plain, so the system sees two matching share targets.
		ShadowPackageManager pm = shadowOf(AppLauncher.application().getPackageManager());
		ComponentName sms = new ComponentName("com.example.sms", "com.example.sms.Send");
		ComponentName notes = new ComponentName("com.example.notes", "com.example.notes.Save");
		for (ComponentName c : new ComponentName[] { sms, notes }) {
			ActivityInfo info = pm.addActivityIfNotPresent(c);
			info.nonLocalizedLabel = c == sms ? "短信" : "便签";
			IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			filter.addDataType("text/plain");
			pm.addIntentFilterForActivity(c, filter);
		}
		ListView list = informationPage();
		Activity main = (Activity) list.getContext();
		Activity d = details(main, list.findViewById(R.id.fl_0));
		d.findViewById(R.id.share).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView targets = (ListView) dialog.findViewById(R.id.listView);
		// Both registered activities match the send intent, yet the dialog must list exactly one,
		// the sms one.
		assertEquals("only known share targets", 1, targets.getAdapter().getCount());
		View row = targets.getAdapter().getView(0, null, targets);
		assertEquals("短信", ((TextView) row.findViewById(R.id.name)).getText().toString());

		row.findViewById(R.id.itemLinearLayout).performClick();
		// The start may be recorded on the activity or on the application, depending on which
		// context started it, so both are checked.
		Intent sent = shadowOf(d).getNextStartedActivity();
		if (sent == null) sent = shadowOf(AppLauncher.application()).getNextStartedActivity();
		assertEquals(sms, sent.getComponent());
		// The shared text must carry the title of fl_0's notice and a link that ends in that
		// notice's id, 1001.
		assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT), sent.getStringExtra(Intent.EXTRA_TEXT).contains("应用市场全新改版上线"));
		assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("?noticeId=1001"));
	}
}
