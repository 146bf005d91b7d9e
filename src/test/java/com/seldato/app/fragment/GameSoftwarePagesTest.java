/*
 * Checks the Game and Software pages of the main screen: both lists load at once, each shows its
 * banner dots, tiles and first 10 apps, and each pages to its seed's total before the no-more
 * toast. The flag tiles open their own list screens, with titles from string resources and row
 * counts taken from the seed. The install test sends the package-added broadcast to
 * PackageReceiver and reads each first row's state icon by the resource it was made from. Loading,
 * paging and row lookup come from HomePageTest's helpers.
 */
package com.seldato.app.fragment;

import static com.seldato.app.fragment.HomePageTest.NO_MORE;
import static com.seldato.app.fragment.HomePageTest.loaded;
import static com.seldato.app.fragment.HomePageTest.pullUp;
import static com.seldato.app.fragment.HomePageTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lantenia.app.AppLauncher;
import com.lantenia.app.R;
import com.seldato.app.Rm;
import com.seldato.app.activity.FlagGameActivity;
import com.seldato.app.activity.FlagSoftwareActivity;
import com.seldato.app.asyncTask.SoftwareDataTask;
import com.seldato.app.entity.SoftwareData;
import com.seldato.app.receiver.PackageReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The Game and Software pages from the app's start (banner, tiles, apps, paging; each page's own
 * spinner hides, though both pages live at once), and the flag lists their tiles open.
 * Seed: 14 games and 11 software apps, 10 a page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GameSoftwarePagesTest {

	@Test
	public void gameAndSoftwarePagesShowBannerTilesAndAppsAndPageOn() throws Exception {
		Activity main = AppLauncher.launchMain();
		main.findViewById(R.id.radio_game).performClick();
		ListView game = loaded(main, Rm.id.gameListView);
		// The software list is found while the game page is shown, since both pages are built at
		// once.
		ListView soft = loaded(main, Rm.id.softwareListView); // the neighbour page loads as well
		checkPage(game, 3, "必玩游戏", "星河守卫战");
		checkPage(soft, 3, "精品软件", "随手记账");

		// With 14 games: the first pull reaches 14 rows with no toast; the next waits for 15,
		// which never come, and gets the no-more toast instead.
		assertEquals(null, pullUp(game, 14));
		assertEquals(NO_MORE, pullUp(game, 15));
		assertEquals(14, rows(game));
		// The software tab is shown before its list is pulled; 11 apps give 10 + 1 rows, then the
		// toast.
		main.findViewById(R.id.radio_software).performClick();
		assertEquals(null, pullUp(soft, 11));
		assertEquals(NO_MORE, pullUp(soft, 12));
		assertEquals(11, rows(soft));

		// a success reply without page or ads, as the app parses it: the spinner still hides
		View spinner = ((View) soft.getParent()).findViewById(Rm.id.progressBar);
		// The spinner is made visible first, so GONE afterwards can only come from the reply being
		// handled.
		spinner.setVisibility(View.VISIBLE);
		// The reply holds only code "0"; its page and ad fields stay unset after parsing.
		final SoftwareData reply = new Gson().fromJson("{\"code\":\"0\"}", SoftwareData.class);
		// An anonymous subclass calls the protected onPostExecute from its initializer, handing
		// the reply straight in without running the task.
		new SoftwareDataTask(main, 1) {{ onPostExecute(reply); }};
		assertEquals(View.GONE, spinner.getVisibility());
	}

	private static void checkPage(ListView list, int ads, String tile, String app) {
		String texts = AppLauncher.texts(list);
		assertTrue(texts, texts.contains(tile) && texts.contains(app));
		// The banner puts one dot in point_group per ad, so the child count equals the number of
		// ads.
		assertEquals("one banner dot per ad", ads, ((ViewGroup) list.findViewById(Rm.id.point_group)).getChildCount());
		assertEquals(10, rows(list));
		// The spinner is looked up in the list's parent, so each page's own spinner is checked,
		// not the neighbour page's.
		assertEquals("the page's own spinner hides", View.GONE,
				((View) list.getParent()).findViewById(Rm.id.progressBar).getVisibility());
	}

	@Test
	public void eachGameAndSoftwareFlagTileOpensItsListWhichPagesToTheEnd() throws Exception {
		Activity main = AppLauncher.launchMain();
		main.findViewById(R.id.radio_game).performClick();
		ListView game = loaded(main, Rm.id.gameListView);
		ListView soft = loaded(main, Rm.id.softwareListView);
		// tile, list, title, apps of the seed carrying the flag
		int[][] flags = {
				{ Rm.id.game_n, Rm.id.flagGameListView, Rm.string.text_22, 8 },
				{ Rm.id.game_b, Rm.id.flagGameListView, Rm.string.text_23, 6 },
				{ Rm.id.game_c, Rm.id.flagGameListView, Rm.string.text_24, 6 },
				{ Rm.id.software_r, Rm.id.flagSoftwareListView, Rm.string.text_29, 5 },
				{ Rm.id.software_j, Rm.id.flagSoftwareListView, Rm.string.text_30, 5 },
				{ Rm.id.software_n, Rm.id.flagSoftwareListView, Rm.string.text_31, 5 } };
		for (int[] f : flags) {
			// The list id decides which page holds the tile and which activity class and list to
			// expect.
			boolean isGame = f[1] == Rm.id.flagGameListView;
			(isGame ? game : soft).findViewById(f[0]).performClick();
			Activity flag = AppLauncher.next(main);
			assertTrue(isGame ? flag instanceof FlagGameActivity : flag instanceof FlagSoftwareActivity);
			assertEquals(main.getString(f[2]), ((TextView) flag.findViewById(Rm.id.title)).getText().toString());
			ListView list = loaded(flag, f[1]);
			// The flag screen shows a loading dialog, which must have closed once the list has
			// rows.
			assertFalse("loading dialog closes", ShadowDialog.getLatestDialog().isShowing());
			assertEquals(f[3], rows(list));
			// Every total here is 10 or less, so one page holds them all and the first pull for
			// one more row gets the no-more toast.
			assertEquals(NO_MORE, pullUp(list, f[3] + 1));
		}
	}

	/** Each page keeps its own install listener: an installed app's row turns to "open" on both. */
	@Test
	public void installedAppsTurnToOpenOnTheGameAndTheSoftwarePage() throws Exception {
		Activity main = AppLauncher.launchMain();
		main.findViewById(R.id.radio_game).performClick();
		ListView game = loaded(main, Rm.id.gameListView);
		ListView soft = loaded(main, Rm.id.softwareListView);
		// Both first rows start in the download state before any package is added.
		assertEquals(Rm.drawable.f_state_download, stateIcon(game, 0));
		assertEquals(Rm.drawable.f_state_download, stateIcon(soft, 0));
		// the first rows, apps 101 and 201, are installed (sent to the receiver's component:
		// Robolectric drops the manifest filter's data scheme)
		for (String pname : new String[] { "com.lantenia.demo.xinghe", "com.lantenia.demo.ledger" })
			main.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pname))
					.setClassName(main, PackageReceiver.class.getName()));
		// The two broadcasts each queue work on the main looper; idling runs it before the icons
		// are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Rm.drawable.f_state_open, stateIcon(game, 0));
		assertEquals(Rm.drawable.f_state_open, stateIcon(soft, 0));
	}

	private static int stateIcon(ListView list, int row) {
		ImageView icon = (ImageView) HomePageTest.row(list, row).findViewById(Rm.id.downloadIcon);
		// getCreatedFromResId gives the drawable resource the icon was built from, so the state is
		// compared by resource id.
		return shadowOf(icon.getDrawable()).getCreatedFromResId();
	}
}
