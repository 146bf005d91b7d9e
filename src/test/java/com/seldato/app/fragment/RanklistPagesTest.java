/*
 * Checks the Selection and Ranklist pages against the market server's hottop answers, which the
 * test fetches itself over HTTP. openPage and clickTab move the main pager and the inner tab
 * pagers and confirm the current item, and find locates the list view of a given class under a
 * page. assertShowsServerOrder waits for rows and then compares the top-five header, the tip name,
 * the adapter rows and the laid-out rows with the server's first page. rows reads the names from
 * the adapter wrapped inside the header adapter, and footer builds the last adapter position that
 * triggers paging. The second test changes the server's download counts before launching the app.
 */
package com.seldato.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lantenia.app.AppLauncher;
import com.seldato.app.Rm;
import com.seldato.app.mgr.HttpMgr;
import com.seldato.app.view.Ranklist4NewListView;
import com.seldato.app.view.Ranklist4PeopleListView;
import com.seldato.app.view.Ranklist4RiseListView;

import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The Selection page (rising, popular) and the Ranklist page (rising, popular, new) from the app's
 * start: top-five header and ranked list in the market server's order, tabs, paging, and the order
 * following the download log.
 */
@RunWith(RobolectricTestRunner.class)
public class RanklistPagesTest {
	/**
	 * These are the indexes of the radio group's children, and openPage also expects them as the
	 * main pager's current item.
	 */
	private static final int SELECTION = 1, RANKLIST = 2;

	@Test
	public void eachRanklistShowsTheServersOrderSwitchesByTabAndPagesOn() throws Exception {
		Activity main = AppLauncher.launchMain();
		ViewGroup selection = openPage(main, SELECTION, Rm.id.SelectionViewpager);
		// Type "1" is checked against the rising list, "2" against the popular list and "3"
		// against the new list.
		assertShowsServerOrder(find(selection, Ranklist4RiseListView.class), "1");
		clickTab(main, Rm.id.SelectionPagertab, selection, 1);
		assertShowsServerOrder(find(selection, Ranklist4PeopleListView.class), "2");

		ViewGroup ranklist = openPage(main, RANKLIST, Rm.id.RanklistParentViewpager);
		ListView rise = find(ranklist, Ranklist4RiseListView.class);
		assertShowsServerOrder(rise, "1");
		clickTab(main, Rm.id.RanklistParentPagertab, ranklist, 1);
		assertShowsServerOrder(find(ranklist, Ranklist4PeopleListView.class), "2");
		clickTab(main, Rm.id.RanklistParentPagertab, ranklist, 2);
		assertShowsServerOrder(find(ranklist, Ranklist4NewListView.class), "3");

		// pull-up loads the next pages in the server's order, until the server has no more
		List<String> all = serverNames("1", 1);
		// Asks the server for each next page until it answers with no games. Each pass taps the
		// footer and expects the whole accumulated list: if page 1 holds 10 names and page 2 holds
		// 4, the second pass waits for 14 rows.
		for (int page = 2; !serverNames("1", page).isEmpty(); page++) {
			all.addAll(serverNames("1", page));
			loadMore(rise, all.size());
			assertEquals(all, rows(rise));
		}
		ShadowToast.reset();
		footer(rise).performClick();
		// Once the server has no more pages, the tap must bring a toast and leave the rows
		// unchanged.
		assertTrue(AppLauncher.idleUntil(() -> ShadowToast.getLatestToast() != null, 10000));
		assertEquals("没有更多了", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
		assertEquals(all, rows(rise));
	}

	@Test
	public void orderFollowsTheLoggedDownloads() throws Exception {
		// Started before the app so the download logs below can reach the server first.
		AppLauncher.startServers();
		// the closest neighbours on the popular list: the lower one gets just enough downloads to pass
		JsonArray people = hottop("2", 1).getAsJsonArray("games");
		// Finds the adjacent pair with the smallest download gap, where lower is the second index
		// of the pair and the search starts from the pair at 0 and 1. Downloads of 50, 40, 38 and
		// 20 give gaps of 10, 2 and 18, so lower becomes 2.
		int lower = 1;
		for (int i = 2; i < people.size(); i++)
			if (downloads(people, i - 1) - downloads(people, i) < downloads(people, lower - 1) - downloads(people, lower))
				lower = i;
		String upperName = name(people, lower - 1), lowerName = name(people, lower);
		// This is -1 if the lower game is not on the rising list's first page.
		int riseBefore = serverNames("1", 1).indexOf(lowerName);
		// One download more than the gap puts the lower game strictly ahead; with 40 and 38, three
		// logs take it to 41.
		long logs = downloads(people, lower - 1) - downloads(people, lower) + 1;
		// Each log is sent with the lower game's id and must be accepted with code 0.
		for (long i = 0; i < logs; i++)
			assertEquals("0", HttpMgr.sendLog(AppLauncher.application(), people.get(lower).getAsJsonObject().get("id").getAsString(), "2").get("code"));

		Activity main = AppLauncher.launchMain();
		ViewGroup ranklist = openPage(main, RANKLIST, Rm.id.RanklistParentViewpager);
		List<String> rise = assertShowsServerOrder(find(ranklist, Ranklist4RiseListView.class), "1");
		int riseAfter = rise.indexOf(lowerName);
		// The lower game must be on the rising list and, if it was already there and is not at the
		// top, it must have moved up.
		assertTrue(riseAfter >= 0 && (riseAfter == 0 || riseBefore < 0 || riseAfter < riseBefore));
		clickTab(main, Rm.id.RanklistParentPagertab, ranklist, 1);
		List<String> popular = assertShowsServerOrder(find(ranklist, Ranklist4PeopleListView.class), "2");
		// On the popular list the pair swaps, so the lower game now sits directly above the upper
		// one.
		assertEquals(popular.indexOf(upperName) - 1, popular.indexOf(lowerName));
	}

	/** Waits for the list's first page, checks header and rows against the server; returns the rows. */
	private static List<String> assertShowsServerOrder(ListView list, String type) throws Exception {
		// Rows are read from the adapter, so this waits for data, not layout.
		assertTrue("type " + type + " loads", AppLauncher.idleUntil(() -> rows(list).size() > 0, 10000));
		JsonObject answer = hottop(type, 1);
		List<String> top5 = new ArrayList<String>();
		for (JsonElement ad : answer.getAsJsonArray("ads"))
			top5.add(ad.getAsJsonObject().get("name").getAsString());
		// Position 0 of the header adapter is the top-five header.
		View header = ((HeaderViewListAdapter) list.getAdapter()).getView(0, null, list);
		int[] slots = { Rm.id.name_01, Rm.id.name_02, Rm.id.name_03, Rm.id.name_04, Rm.id.name_05 };
		List<String> shown = new ArrayList<String>();
		// Only as many slots are read as the server sent ads, and never more than the five slots.
		for (int i = 0; i < top5.size() && i < slots.length; i++)
			shown.add(((TextView) header.findViewById(slots[i])).getText().toString());
		assertEquals(answer.get("tipName").getAsString(), ((TextView) header.findViewById(Rm.id.tipName)).getText().toString());
		assertEquals(top5.subList(0, Math.min(5, top5.size())), shown);
		assertEquals(serverNames(type, 1), rows(list));
		// and as laid out on screen (rows recycled as the list does)
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		List<String> onScreen = new ArrayList<String>();
		// Only laid-out children that carry a name view are counted, so header and footer children
		// drop out.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView name = (TextView) list.getChildAt(i).findViewById(Rm.id.name);
			if (name != null)
				onScreen.add(name.getText().toString());
		}
		assertFalse(onScreen.isEmpty());
		// The visible rows must be the first rows of the data, in the same order.
		assertEquals(rows(list).subList(0, onScreen.size()), onScreen);
		return rows(list);
	}

	private static ViewGroup openPage(Activity main, int page, int pagerId) {
		((RadioGroup) main.findViewById(Rm.id.radiogroup)).getChildAt(page).performClick();
		// One second of idling lets the pager's scroll settle before its current item is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(page, ((android.support.v4.view.ViewPager) main.findViewById(Rm.id.pager)).getCurrentItem());
		return (ViewGroup) main.findViewById(pagerId);
	}

	private static void clickTab(Activity main, int stripId, ViewGroup pager, int tab) {
		// The strip's first child holds the tab views, one per page, in order.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(stripId)).getChildAt(0);
		tabs.getChildAt(tab).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(tab, ((android.support.v4.view.ViewPager) pager).getCurrentItem());
		assertTrue(tabs.getChildAt(tab).isSelected());
	}

	/** Taps the footer and waits until the rows have come and the footer is ready again. */
	private static void loadMore(ListView list, int expected) throws InterruptedException {
		footer(list).performClick();
		View hint = footer(list).findViewById(Rm.id.xlistview_footer_hint_textview);
		// The hint showing again marks the load as finished, so the caller's next tap starts a new
		// load.
		assertTrue(AppLauncher.idleUntil(() -> rows(list).size() >= expected && hint.getVisibility() == View.VISIBLE, 10000));
	}

	private static View footer(ListView list) {
		ListAdapter adapter = list.getAdapter();
		// A fresh view for the last adapter position, which is where the footer sits.
		return adapter.getView(adapter.getCount() - 1, null, list);
	}

	private static List<String> rows(ListView list) {
		List<String> names = new ArrayList<String>();
		// Before the adapter is set, or when it has no header wrapper, there are no rows, so an
		// empty list is returned.
		if (!(list.getAdapter() instanceof HeaderViewListAdapter))
			return names;
		// The wrapped adapter holds only the ranked rows, without the header and footer.
		ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		for (int i = 0; rows != null && i < rows.getCount(); i++)
			names.add(((TextView) rows.getView(i, null, list).findViewById(Rm.id.name)).getText().toString());
		return names;
	}

	@SuppressWarnings("unchecked")
	private static <T extends View> T find(View root, Class<T> type) {
		// Depth-first, so the first matching view in child order wins; null if nothing under root
		// matches.
		if (type.isInstance(root))
			return (T) root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), type);
				if (found != null)
					return found;
			}
		return null;
	}

	private static JsonObject hottop(String type, int page) throws Exception {
		// The same query the test compares the app against: type selects the list, and p is the
		// 1-based page.
		URL url = new URL(AppLauncher.market().baseUrl() + "/app/?op=hottop&type=" + type + "&p=" + page);
		try (InputStreamReader in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
			return JsonParser.parseReader(in).getAsJsonObject();
		}
	}

	private static List<String> serverNames(String type, int page) throws Exception {
		List<String> names = new ArrayList<String>();
		JsonObject answer = hottop(type, page);
		// An answer without games gives an empty list, which is what ends the paging loop above.
		if (answer.has("games"))
			for (int i = 0; i < answer.getAsJsonArray("games").size(); i++)
				names.add(name(answer.getAsJsonArray("games"), i));
		return names;
	}

	private static String name(JsonArray games, int i) {
		return games.get(i).getAsJsonObject().get("name").getAsString();
	}

	private static long downloads(JsonArray games, int i) {
		return games.get(i).getAsJsonObject().get("downloadnum").getAsLong();
	}
}
