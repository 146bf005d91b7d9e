/*
 * Drives the main screen's Music page under Robolectric. Before each test it starts the player
 * service, launches the main activity, clicks the radio group's child at index 7 and waits for the
 * first album name and the banner adapter. Helpers open a song list from a clicked view and wait
 * for an exact song count, read song names from the list adapter, and lay the list out so row
 * views exist. The last test checks the play-list and favourite flags through the app's FinalDb
 * table and the application's shared play list.
 */
package com.obletro.object.ui.fragment.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lantenia.app.AppLauncher;
import com.lantenia.app.R;
import com.obletro.object.base.ChildrenZoneAppliction;
import com.obletro.object.model.MusicModle;
import com.obletro.object.widget.bannerview.ViewFlow;
import com.seldato.app.Rm;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The Music page against the media server: banner, categories, albums and their song lists. */
@RunWith(RobolectricTestRunner.class)
public class MusicPageTest {

    private Activity main;

    /**
     * The order is fixed: the player service, then the main activity, then the click. The wait
     * needs both a non-empty zhuji_name_first and a banner adapter within 10000 ms, or the
     * assertion fails before any test runs.
     */
    @Before
    public void openMusicPage() throws Exception {
        AppLauncher.playerService();
        main = AppLauncher.launchMain();
        ((RadioGroup) main.findViewById(Rm.id.radiogroup)).getChildAt(7).performClick();
        assertTrue(AppLauncher.idleUntil(() -> text(main, R.id.zhuji_name_first).length() > 0
                && ((ViewFlow) main.findViewById(R.id.viewflow)).getAdapter() != null, 10000));
    }

    /**
     * Gives an empty string instead of throwing when the view is absent, so idle-wait predicates
     * can poll before the page's views exist.
     */
    private static String text(Activity activity, int id) {
        TextView view = activity.findViewById(id);
        return view == null ? "" : view.getText().toString();
    }

    /** The names of the songs the list holds. */
    private static List<String> names(ListView list) {
        // Adapter entries that are not MusicModle, such as header or footer entries, are left out,
        // so the size counts songs only.
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof MusicModle) names.add(((MusicModle) item).getName());
        }
        return names;
    }

    /**
     * Clicks the view, takes the activity it started and waits up to 10000 ms for exactly rows
     * song names. A list that settles on any other count fails the assertion.
     */
    private static Activity openList(Activity from, int viewId, int rows) throws Exception {
        Activity list = AppLauncher.click(from, viewId);
        assertTrue(AppLauncher.idleUntil(() -> names(songs(list)).size() == rows, 10000));
        return list;
    }

    private static ListView songs(Activity activity) {
        return activity.findViewById(R.id.zhuji_muzic_list);
    }

    /** The row of the song as the list draws it (the screen is laid out first). */
    private static View row(Activity activity, String name) {
        // ListView creates child rows only after measure and layout, so the list is given a fixed
        // 720 by 4000 pixel size first. Only rows that fit in that height are searched, and a name
        // that is not found throws AssertionError.
        ListView list = songs(activity);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.zhuji_name);
            if (title != null && name.equals(title.getText().toString())) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + name);
    }

    @Test
    public void pageShowsBannerCategoriesAndAlbumsAndTheHeaderAlbumPagesOn() throws Exception {
        ViewFlow banner = main.findViewById(R.id.viewflow);
        // Reads the banner item at the selected position. Only the suffix of its banner URL is
        // checked.
        MusicModle shown = (MusicModle) banner.getAdapter().getItem(banner.getSelectedItemPosition());
        assertTrue(shown.getBannerUrl().endsWith(".png"));
        assertEquals("高原童谣", text(main, R.id.zhuji_name_first));
        assertEquals(5, ((GridView) main.findViewById(R.id.iamge_gridview)).getCount());

        // The first page of the first album must hold exactly ten songs before the footer is used.
        Activity album = openList(main, R.id.zhuanji_first, 10);
        ListView list = songs(album);
        assertEquals("草原晨曲", names(list).get(0));
        // the footer loads the next page: album al1 has 12 songs
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
        // The last position of the wrapping adapter is the footer. Its view is built with a null
        // convertView and clicked, and the wait then needs the count to go from 10 to 12.
        adapter.getView(adapter.getCount() - 1, null, list).performClick();
        assertTrue(AppLauncher.idleUntil(() -> names(list).size() == 12, 10000));
    }

    @Test
    public void categoryAndGridAlbumOpenTheirSongs() throws Exception {
        // getItem(i + 1) skips the adapter's first entry, so positions 1 to 10 are the songs, and
        // each must carry class id mc2.
        Activity category = openList(main, R.id.btn_2, 10);
        for (int i = 0; i < 10; i++) {
            assertEquals("mc2", ((MusicModle) songs(category).getAdapter().getItem(i + 1)).getClassId());
        }
        ImageView title = category.findViewById(R.id.actionbar_title_image);
        // The shadow's source resource id shows which drawable the category screen put in its
        // title image.
        assertEquals(R.drawable.zhangqumingyao, shadowOf(title.getDrawable()).getCreatedFromResId());

        GridView grid = main.findViewById(R.id.iamge_gridview);
        // The item click starts the activity itself, so AppLauncher.next fetches it. This album is
        // expected to load four songs.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Activity album = AppLauncher.next(main);
        assertTrue(AppLauncher.idleUntil(() -> names(songs(album)).size() == 4, 10000));
        assertEquals("雪域摇篮曲", text(album, R.id.actionbar_title_text)); // no title picture: the name
    }

    /**
     * Gives the first FinalDb row whose Id matches, or null when none does.
     */
    private static MusicModle stored(String id) {
        List<MusicModle> rows = ChildrenZoneAppliction.getInstance().getFinalDb()
                .findAllByWhere(MusicModle.class, "Id = '" + id + "'");
        return rows.isEmpty() ? null : rows.get(0);
    }

    /**
     * Clicks zhuji_gengduo and then the action view inside the same row, in that order. It then
     * drains the main looper so toasts, database writes and started activities have happened
     * before the caller asserts.
     */
    private static void rowAction(Activity activity, String song, int actionId) {
        View row = row(activity, song);
        row.findViewById(R.id.zhuji_gengduo).performClick();
        row.findViewById(actionId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void rowAddsToThePlayListFavouritesAndShares() throws Exception {
        Activity album = openList(main, R.id.zhuanji_first, 10);
        // A first add puts a02 on the shared list as its only entry. It sets isPalyList in the
        // stored row, leaves isShouchang false and gives muzic_bofang_list_1 one row.
        rowAction(album, "雪山下的家", R.id.linear_tiajia);
        List<MusicModle> playList = ChildrenZoneAppliction.getInstance().getList();
        assertEquals(1, playList.size());
        assertEquals("a02", playList.get(0).getId());
        assertTrue(stored("a02").isPalyList());
        assertFalse(stored("a02").isShouchang());
        assertEquals(1, ((ListView) album.findViewById(R.id.muzic_bofang_list_1)).getCount());

        // Adding the same song again must show the toast and leave the list at one entry.
        rowAction(album, "雪山下的家", R.id.linear_tiajia);
        assertEquals("歌曲已存在", ShadowToast.getTextOfLatestToast());
        assertEquals(1, playList.size());

        // Marking a listed song as a favourite keeps its play-list flag.
        rowAction(album, "雪山下的家", R.id.linear_shouchang);
        assertTrue(stored("a02").isShouchang());
        assertTrue(stored("a02").isPalyList());
        rowAction(album, "草原晨曲", R.id.linear_shouchang); // favourite only: not on the play list
        assertTrue(stored("a01").isShouchang());
        assertFalse(stored("a01").isPalyList());
        assertEquals(1, playList.size());

        // The share starts a chooser whose EXTRA_INTENT carries the text. The text is the song
        // name, a newline, the singer from the stored row, a newline, then the music_share string
        // followed by the song id.
        rowAction(album, "雪山下的家", R.id.linear_fenxiang);
        Intent chooser = shadowOf(album).getNextStartedActivity();
        String shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertEquals("雪山下的家\n" + stored("a02").getSigner() + "\n"
                + album.getString(R.string.music_share) + "a02", shared);
    }
}
