/*
 * Robolectric tests of the search screen, checked against the same market server queried directly.
 * server builds a URL from an op and its parameters under /app/ and returns the parsed JSON reply.
 * The helpers take the expected hot words, suggestions and result names from that reply, then wait
 * with AppLauncher.idleUntil until the screen matches. startApp empties HomeDataTask.searchwords
 * before launching and waits for it to fill, so the main search box has a word before any click.
 */
package com.seldato.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lantenia.app.AppLauncher;
import com.seldato.app.Rm;
import com.seldato.app.asyncTask.HomeDataTask;

import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Search from the app's start against the market server: the main screen's search box, hot words,
 * suggestions while typing, results with their download buttons, and the ways back to the hot words.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
	/**
	 * Thirteen hot word text views in display order; assertShowsHotwords compares at most this
	 * many of the server's words.
	 */
	private static final int[] HOTWORD_SLOTS = { Rm.id.appName_01, Rm.id.appName_02, Rm.id.appName_03, Rm.id.appName_04,
			Rm.id.appName_05, Rm.id.appName_06, Rm.id.appName_07, Rm.id.appName_08, Rm.id.appName_09, Rm.id.appName_10,
			Rm.id.appName_11, Rm.id.appName_12, Rm.id.appName_13 };

	@Test
	public void mainSearchBoxPrefillsTheWordAndItsIconSearchesAtOnce() throws Exception {
		Activity main = startApp();
		// The first search word of home page 1 is the word the main screen's search box shows.
		String word = server("index&p=1").getAsJsonArray("searchwords").get(0).getAsString();

		// searchll opens search with searchType onclickSearchLl: the word becomes the field's
		// hint, the field stays empty, and hot words show.
		Activity search = AppLauncher.click(main, Rm.id.searchll);
		assertEquals(word, ((TextView) main.findViewById(Rm.id.searchword)).getText().toString());
		assertEquals("onclickSearchLl", search.getIntent().getStringExtra("searchType"));
		assertEquals(word, field(search).getHint().toString());
		assertEquals("", field(search).getText().toString());
		assertShowsHotwords(search);

		// The icon passes onclickSearchIcon instead and searches the word at once.
		search = AppLauncher.click(main, Rm.id.searchIcon);
		assertEquals("onclickSearchIcon", search.getIntent().getStringExtra("searchType"));
		assertShowsResults(search, word);
	}

	@Test
	public void typingSuggestsAndSuggestionHotwordButtonAndHintAllSearch() throws Exception {
		Activity search = AppLauncher.click(startApp(), Rm.id.searchll);
		String hint = field(search).getHint().toString();
		assertShowsHotwords(search);

		// two letters typed one by one: the suggestions for each are shown instead of the hot words
		ListView suggestions = (ListView) search.findViewById(Rm.id.searchkeyListView);
		List<String> expected = null;
		// Each pass appends only the last character, so the field goes 熊 then 熊猫 as in typing; the
		// expected names are fetched for the full typed text.
		for (String typed : new String[] { "熊", "熊猫" }) {
			field(search).getText().append(typed.substring(typed.length() - 1));
			List<String> names = strings(server("searchkey&keyword=" + enc(typed)).getAsJsonArray("names"));
			// rows builds every adapter row and shown takes only the laid-out children; both must
			// equal the server's names.
			assertTrue(AppLauncher.idleUntil(() -> rows(suggestions, Rm.id.name).equals(names), 10000));
			assertEquals(names, shown(suggestions, Rm.id.name));
			expected = names;
		}
		assertTrue(suggestions.isShown());
		assertFalse(search.findViewById(Rm.id.hotwords).isShown());

		// a suggestion searches itself
		suggestions.getChildAt(0).findViewById(Rm.id.searchItemll).performClick();
		// Clicking the first suggestion row searches that name.
		assertShowsResults(search, expected.get(0));

		// emptying the field brings the hot words back; a hot word searches itself
		field(search).setText("");
		// Emptying the field must bring the hot words back; appName_03 then searches its own text.
		assertTrue(AppLauncher.idleUntil(() -> search.findViewById(Rm.id.hotwords).isShown(), 10000));
		TextView hotword = (TextView) search.findViewById(Rm.id.appName_03);
		hotword.performClick();
		assertShowsResults(search, hotword.getText().toString());

		// the search button with an empty field searches the hint
		field(search).setText("");
		// Wait for the hot words again; the search button with an empty field then searches the
		// hint read at the start.
		AppLauncher.idleUntil(() -> search.findViewById(Rm.id.hotwords).isShown(), 10000);
		search.findViewById(Rm.id.search).performClick();
		assertShowsResults(search, hint);

		// a typed word that matches nothing: back to the hot words, no results
		field(search).setText("zzqx");
		// zzqx has no server matches, as checked below, so the screen returns to the hot words
		// with neither list shown.
		search.findViewById(Rm.id.search).performClick();
		assertTrue(AppLauncher.idleUntil(() -> search.findViewById(Rm.id.hotwords).isShown(), 10000));
		assertEquals(0, server("search&keyword=zzqx").getAsJsonArray("games").size());
		assertFalse(search.findViewById(Rm.id.searchListView).isShown());
		assertFalse(search.findViewById(Rm.id.searchkeyListView).isShown());
	}

	@Test
	public void listScreensSearchIconOpensItBare() throws Exception {
		// The click must land on FlagHomeActivity; its search button starts search with no extras,
		// so the hint falls back to the searchName string.
		Activity flagHome = AppLauncher.click(startApp(), Rm.id.e);
		assertEquals(FlagHomeActivity.class, flagHome.getClass());
		Activity search = AppLauncher.click(flagHome, Rm.id.search);
		assertNull(search.getIntent().getExtras());
		assertEquals(search.getString(com.lantenia.app.R.string.searchName), field(search).getHint().toString());
		assertShowsHotwords(search);
	}

	private static void assertShowsHotwords(Activity search) throws Exception {
		// Takes the word field of at most HOTWORD_SLOTS.length hot words: 20 server words give 13,
		// while 5 give 5 and only the first 5 slots are compared.
		List<String> words = new ArrayList<String>();
		for (JsonElement w : server("hotword").getAsJsonArray("hotwords"))
			if (words.size() < HOTWORD_SLOTS.length)
				words.add(w.getAsJsonObject().get("word").getAsString());
		// Waits until each slot shows its word in server order; then the hot word panel must be
		// shown and the results list hidden.
		assertTrue(AppLauncher.idleUntil(() -> {
			List<String> shown = new ArrayList<String>();
			for (int i = 0; i < words.size(); i++)
				shown.add(((TextView) search.findViewById(HOTWORD_SLOTS[i])).getText().toString());
			return shown.equals(words);
		}, 10000));
		assertTrue(search.findViewById(Rm.id.hotwords).isShown());
		assertFalse(search.findViewById(Rm.id.searchListView).isShown());
	}

	/** The result list shows the server's matches for the word, each row with a download button. */
	private static void assertShowsResults(Activity search, String word) throws Exception {
		ListView results = (ListView) search.findViewById(Rm.id.searchListView);
		List<String> expected = new ArrayList<String>();
		// Expected names are the server's games for the URL-encoded word; an empty list fails,
		// because the checks below need at least one row.
		for (JsonElement g : server("search&keyword=" + enc(word)).getAsJsonArray("games"))
			expected.add(g.getAsJsonObject().get("name").getAsString());
		assertFalse(word + " matches", expected.isEmpty());
		// Waits until the list is shown and every adapter row matches. The laid-out rows must then
		// be the leading part of that list, so 4 visible rows out of 10 are compared with the
		// first 4.
		assertTrue(word, AppLauncher.idleUntil(() -> results.isShown() && rows(results, Rm.id.name).equals(expected), 10000));
		List<String> onScreen = shown(results, Rm.id.name);
		assertEquals(expected.subList(0, onScreen.size()), onScreen);
		assertEquals(word, field(search).getText().toString());
		assertFalse(search.findViewById(Rm.id.hotwords).isShown());
		// Each row, visible or not, is built from the adapter and must show a visible download
		// icon drawn from f_state_download.
		for (int i = 0; i < expected.size(); i++) {
			ImageView button = (ImageView) results.getAdapter().getView(i, null, results).findViewById(Rm.id.downloadIcon);
			assertEquals(View.VISIBLE, button.getVisibility());
			assertEquals(Rm.drawable.f_state_download, shadowOf(button.getDrawable()).getCreatedFromResId());
		}
	}

	/** A new process: no search words until the home page has loaded them; returns the main screen then. */
	private static Activity startApp() throws Exception {
		// A fresh list stands for a new process, so the wait below only sees words loaded by this
		// launch.
		HomeDataTask.searchwords = new ArrayList<String>();
		Activity main = AppLauncher.launchMain();
		assertTrue(AppLauncher.idleUntil(() -> !HomeDataTask.searchwords.isEmpty(), 10000));
		return main;
	}

	/** The texts of the rows the list shows after a frame has laid it out (views recycled as on screen). */
	private static List<String> shown(ListView list, int textId) {
		// A 100 ms idle lets a layout pass run, so getChildCount counts the rows on screen; an
		// empty result fails.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++)
			texts.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
		assertFalse(texts.isEmpty());
		return texts;
	}

	private static EditText field(Activity search) {
		return (EditText) search.findViewById(Rm.id.searchName);
	}

	private static List<String> rows(ListView list, int textId) {
		List<String> texts = new ArrayList<String>();
		// Builds every adapter row without a view to reuse; with no adapter the result is empty,
		// so idleUntil keeps polling.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
			texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(textId)).getText().toString());
		return texts;
	}

	private static List<String> strings(JsonArray array) {
		List<String> list = new ArrayList<String>();
		for (JsonElement e : array)
			list.add(e.getAsString());
		return list;
	}

	private static String enc(String s) throws Exception {
		// Form-encodes as UTF-8 for a URL parameter: a space becomes + and 熊 becomes its
		// percent-encoded UTF-8 bytes.
		return URLEncoder.encode(s, "UTF-8");
	}

	private static JsonObject server(String opAndParams) throws Exception {
		// opAndParams is appended after ?op= as given, so callers encode parameter values with
		// enc; "hotword" gives baseUrl + "/app/?op=hotword".
		URL url = new URL(AppLauncher.market().baseUrl() + "/app/?op=" + opAndParams);
		// The reply is read as UTF-8 and must be a JSON object; try-with-resources closes the
		// stream.
		try (InputStreamReader in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
			return JsonParser.parseReader(in).getAsJsonObject();
		}
	}
}
