/*
 * Robolectric tests that drive the music screens by clicking real views, then check three places:
 * the MediaPlayerService's state and current song, the texts and drawables the screens show, and
 * the song rows stored in the app's database. Setup makes every media source report a three-second
 * length, starts the player service through its controller, opens the main screen's Music tab and
 * waits for its data. Helpers lay out lists before searching their rows, hand queued start intents
 * to the service and read the highlighted lyric line from draw calls. Expected names and ids such
 * as a01 and a02 come from the media server's seed.
 */
package com.obletro.object.ui.activity.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lantenia.app.AppLauncher;
import com.lantenia.app.R;
import com.obletro.object.base.ChildrenZoneAppliction;
import com.obletro.object.model.MusicModle;
import com.obletro.object.recevier.AutoShutdownRecevier;
import com.obletro.object.service.MediaPlayerManager;
import com.obletro.object.service.MediaPlayerService;
import com.obletro.object.widget.LrcView;
import com.obletro.object.widget.bannerview.ViewFlow;
import com.seldato.app.Rm;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import stubs.media.MediaServer;

/** Playing music from the Music page: the player service, the mini player, the full player and favourites. */
@RunWith(RobolectricTestRunner.class)
public class MusicPlaybackTest {

    /**
     * Every media source reports this length in setup, so the full player's progress bar maximum
     * must equal it.
     */
    private static final int DURATION = 3000; // the media server's songs last three seconds

    /**
     * Kept so deliverStarts can push intents into the same service instance that service refers
     * to.
     */
    private ServiceController<MediaPlayerService> controller;
    private MediaPlayerService service;
    private Activity main;
    /**
     * Start ids handed to startCommand; pre-incremented, so the first delivered intent gets 1 and
     * each later one a higher id.
     */
    private int startId;

    @Before
    public void openMusicPage() throws Exception {
        // Set before the service or screens create players; the second argument is a zero
        // preparation delay, so preparing completes without advancing the clock.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(DURATION, 0));
        controller = AppLauncher.playerService();
        service = controller.get();
        main = AppLauncher.launchMain();
        ((RadioGroup) main.findViewById(Rm.id.radiogroup)).getChildAt(7).performClick();
        // Waits up to 10 s for both the first album name and the banner adapter, since later tests
        // read both.
        assertTrue(AppLauncher.idleUntil(() -> text(main, R.id.zhuji_name_first).length() > 0
                && ((ViewFlow) main.findViewById(R.id.viewflow)).getAdapter() != null, 10000));
    }

    private static void idle() {
        // Runs the tasks already due on the main looper, such as posted UI updates, without moving
        // the clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        TextView view = activity.findViewById(id);
        // A missing view reads as an empty string instead of throwing, so polling conditions can
        // check screens that have not built it yet.
        return view == null ? "" : view.getText().toString();
    }

    private static int background(Activity activity, int id) {
        // Compares the resource id the background drawable was inflated from; the view must exist
        // or this throws.
        return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
    }

    private String songId() {
        // Null when nothing is loaded, for example after the playing song is removed from the play
        // list.
        return service.getSong() == null ? null : service.getSong().getId();
    }

    /** Hands the start intents the app sent (receivers, screens) to the service, as Android would. */
    private void deliverStarts() {
        Intent intent;
        // Each queued start intent is taken off the shadow application's queue once, so the loop
        // ends when the queue is empty.
        while ((intent = shadowOf(AppLauncher.application()).getNextStartedService()) != null) {
            // Runs the service's onStartCommand with flags 0, the way the system would deliver the
            // start.
            controller.withIntent(intent).startCommand(0, ++startId);
        }
    }

    private static Activity openSongs(Activity from, int viewId, int rows) throws Exception {
        Activity list = AppLauncher.click(from, viewId);
        ListView songs = list.findViewById(R.id.zhuji_muzic_list);
        // The adapter counts two entries beyond the songs, so an album of 10 songs means waiting
        // for a count of 12.
        assertTrue(AppLauncher.idleUntil(() -> songs.getAdapter().getCount() == rows + 2, 10000));
        return list;
    }

    /** The row of the list (laid out first) whose text view shows the name. */
    private static View row(ListView list, int textId, String name) {
        // A ListView creates no child rows until it is measured and laid out; the tall fixed size
        // lets rows further down be built too.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(textId);
            // Children without the text view are skipped; the first child whose text equals the
            // name wins.
            if (title != null && name.equals(title.getText().toString())) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + name);
    }

    private static void rowClick(Activity activity, String song, int... ids) {
        View row = row(activity.findViewById(R.id.zhuji_muzic_list), R.id.zhuji_name, song);
        // The ids are clicked in the given order on the same row, for example the more button and
        // then an action it reveals, then one idle applies all posted results.
        for (int id : ids) row.findViewById(id).performClick();
        idle();
    }

    private static MusicModle stored(String id) {
        List<MusicModle> rows = ChildrenZoneAppliction.getInstance().getFinalDb()
                .findAllByWhere(MusicModle.class, "Id = '" + id + "'");
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** Drags the full player's progress bar to the time: start, move, release. */
    private static void seek(Activity player, int ms) {
        SeekBar bar = player.findViewById(R.id.sb_player_playprogress);
        ((Bofang) player).onStartTrackingTouch(bar);
        bar.setProgress(ms);
        ((Bofang) player).onStopTrackingTouch(bar);
        idle();
    }

    /** The lyric line the view highlights (drawn in a colour no other line has), or null. */
    private static String lyricLine(LrcView lrc) {
        lrc.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        lrc.layout(0, 0, 600, 600);
        Map<String, Integer> colours = new LinkedHashMap<>();
        // The canvas records each drawn text with its paint colour; a text drawn twice keeps the
        // colour of its last draw.
        lrc.draw(new Canvas(Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                colours.put(text, paint.getColor());
            }
        });
        for (Map.Entry<String, Integer> e : colours.entrySet()) {
            // A text counts as highlighted only when at least two texts were drawn and its colour
            // appears once: three lines in one colour and a fourth in another give the fourth.
            if (colours.size() > 1 && colours.values().stream().filter(e.getValue()::equals).count() == 1) {
                return e.getKey();
            }
        }
        return null;
    }

    @Test
    public void playFromAListAndTheMiniPlayerFollows() throws Exception {
        Activity album = openSongs(main, R.id.zhuanji_first, 10);
        // The row's play button both plays the song and updates the album screen's mini player.
        rowClick(album, "草原晨曲", R.id.zhuanji_muzic_bofang);
        assertEquals("a01", songId());
        assertEquals(MediaPlayerManager.STATE_PLAYER, service.getPlayerState());
        assertEquals("草原晨曲", text(album, R.id.muzic_name));
        assertEquals("扎西", text(album, R.id.muzic_yiangchang_name));
        // While playing, the mini player's button shows the stop drawable.
        assertEquals(R.drawable.bofang_linear_stop, background(album, R.id.liebiao_bofang));
        assertEquals("草原晨曲", text(main, R.id.muzic_name)); // the Music page's mini player too

        rowClick(album, "雪山下的家", R.id.zhuanji_muzic_bofang);
        assertEquals("雪山下的家", text(album, R.id.muzic_name));

        album.findViewById(R.id.liebiao_bofang).performClick(); // pause the song playing
        idle();
        assertEquals(MediaPlayerManager.STATE_PAUSE, service.getPlayerState());
        assertEquals("a02", songId());
        assertEquals(R.drawable.bofang_linear_play, background(album, R.id.liebiao_bofang));
        album.findViewById(R.id.liebiao_bofang).performClick();
        idle();
        assertEquals(MediaPlayerManager.STATE_PLAYER, service.getPlayerState());

        // The play list now holds a01 then a02, and a02 is playing, so next wraps round.
        album.findViewById(R.id.xiayishou_bofang).performClick();
        idle();
        assertEquals("a01", songId()); // list loop: after the last comes the first
        assertEquals("草原晨曲", text(album, R.id.muzic_name));

        // the play list panel: remove the song playing, then clear the list
        album.findViewById(R.id.bofang_liebiao).performClick();
        ListView playList = album.findViewById(R.id.muzic_bofang_list_1);
        assertEquals(View.VISIBLE, album.findViewById(R.id.muzic_bofang_list).getVisibility());
        // In the play list panel the row's more button removes that row; removing the playing song
        // stops playback.
        row(playList, R.id.muzic_name, "草原晨曲").findViewById(R.id.zhuji_gengduo).performClick();
        idle();
        assertNull(songId());
        assertEquals(MediaPlayerManager.STATE_STOP, service.getPlayerState());
        // A song that is neither a favourite nor on the play list loses its stored row.
        assertNull(stored("a01"));
        assertEquals(1, playList.getCount());
        assertEquals("播放列表(1)", text(album, R.id.muzic_bofang_list_titlei_name));
        // Marks a02 as a favourite before the clear, so the clear must keep its row.
        rowClick(album, "雪山下的家", R.id.zhuji_gengduo, R.id.linear_shouchang);
        album.findViewById(R.id.muzic_bofang_list_title_delete).performClick();
        idle();
        assertEquals(0, playList.getCount());
        assertFalse(stored("a02").isPalyList()); // a favourite keeps its row
        assertTrue(stored("a02").isShouchang());
    }

    @Test
    public void fullPlayerPlaysPausesSkipsSeeksAndChangesMode() throws Exception {
        Activity album = openSongs(main, R.id.zhuanji_first, 10);
        // More then add puts each song on the play list without playing it.
        rowClick(album, "草原晨曲", R.id.zhuji_gengduo, R.id.linear_tiajia);
        rowClick(album, "雪山下的家", R.id.zhuji_gengduo, R.id.linear_tiajia);
        assertNull(songId()); // added, not played
        Activity player = AppLauncher.click(album, R.id.into_boangjiemain);

        player.findViewById(R.id.ibtn_player_control_play).performClick(); // nothing loaded: plays the first
        idle();
        assertEquals("a01", songId());
        assertEquals(MediaPlayerManager.STATE_PLAYER, service.getPlayerState());
        assertEquals("草原晨曲", text(player, R.id.tv_player_song_info));
        assertEquals(R.drawable.bofang_stop, background(player, R.id.ibtn_player_control_play));
        player.findViewById(R.id.ibtn_player_control_next).performClick();
        idle();
        assertEquals("a02", songId());
        assertEquals("雪山下的家", text(player, R.id.tv_player_song_info));
        player.findViewById(R.id.ibtn_player_control_pre).performClick();
        idle();
        assertEquals("a01", songId());

        player.findViewById(R.id.ibtn_player_control_play).performClick();
        idle();
        assertEquals(MediaPlayerManager.STATE_PAUSE, service.getPlayerState());
        assertEquals(R.drawable.bofang_play, background(player, R.id.ibtn_player_control_play));

        assertEquals(DURATION, ((SeekBar) player.findViewById(R.id.sb_player_playprogress)).getMax());
        // Dragging to 2000 ms shows as minutes and seconds, so 2000 becomes 00:02.
        seek(player, 2000);
        assertEquals(2000, service.getPlayerProgress());
        assertEquals("00:02", text(player, R.id.tv_player_playing_time));
        player.findViewById(R.id.ibtn_player_control_menu).performClick(); // the play list: tap a song
        assertEquals(View.VISIBLE, player.findViewById(R.id.muzic_bofang_list).getVisibility());
        // The play button in a play list row switches playback to that song.
        row(player.findViewById(R.id.muzic_bofang_list_1), R.id.muzic_name, "雪山下的家")
                .findViewById(R.id.muzic_bofang).performClick();
        idle();
        assertEquals("a02", songId());

        String[] modes = player.getResources().getStringArray(R.array.player_mode);
        int[] icons = { R.drawable.btn_leibiaoxunhuan_1, R.drawable.btn_shuijibofang_1,
                R.drawable.btn_danquxunhuan_1, R.drawable.btn_shuxubofang_1 };
        // Starting from mode 0, each press advances by one, 0 to 1 to 2 to 3 and back to 0; toast
        // texts and icons are indexed by the mode number.
        for (int mode : new int[] { 1, 2, 3, 0 }) {
            player.findViewById(R.id.ibtn_player_control_mode).performClick();
            idle();
            assertEquals(mode, service.getPlayerMode());
            assertEquals(modes[mode], ShadowToast.getTextOfLatestToast());
            assertEquals(icons[mode], background(player, R.id.ibtn_player_control_mode));
        }
        assertEquals("顺序播放", modes[MediaPlayerManager.MODE_SEQUENCE]);
        // After the loop the mode is 0 again; one press here gives random play and two more reach
        // the sequence icon.
        album.findViewById(R.id.muzic_bofang_list_title_bofangmodle).performClick(); // the mini player's button
        idle();
        assertEquals(MediaPlayerManager.MODE_RANDOM, service.getPlayerMode());
        assertEquals(R.drawable.btn_shuijibofang, background(album, R.id.muzic_bofang_list_title_bofangmodle));
        album.findViewById(R.id.muzic_bofang_list_title_bofangmodle).performClick();
        album.findViewById(R.id.muzic_bofang_list_title_bofangmodle).performClick();
        idle();
        assertEquals(R.drawable.btn_shuxubofang, background(album, R.id.muzic_bofang_list_title_bofangmodle));
    }

    @Test
    public void bannerOpensTheFullPlayerWithTheLyricLineForThePosition() throws Exception {
        ViewFlow banner = main.findViewById(R.id.viewflow);
        // The banner item showing when the test starts is the one whose click is expected to play.
        MusicModle song = (MusicModle) banner.getAdapter().getItem(banner.getSelectedItemPosition());
        banner.getSelectedView().performClick();
        // The full player is the activity started by the banner click.
        Activity player = AppLauncher.next(main);
        assertEquals(song.getId(), songId());
        assertTrue(stored(song.getId()).isPalyList()); // added to the play list
        assertEquals(song.getName(), text(player, R.id.tv_player_song_info));

        LrcView lrc = player.findViewById(R.id.lrc);
        // the song's own lines from the media server's seed, at 0.00 0.75 1.50 2.25 s
        List<String> lines = new ArrayList<>();
        // Reads the lyric file from the test resources and keeps the text after each ten-character
        // timestamp such as [00:01.50]; lines not starting with [00: are skipped.
        for (String line : new String(MediaServer.class.getResourceAsStream("/media/lrc/" + song.getId() + ".lrc")
                .readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
            if (line.startsWith("[00:")) lines.add(line.substring("[00:00.00]".length()));
        }
        // the lyrics come from the server in the background: seek until the line shows, play on a second
        assertTrue(AppLauncher.idleUntil(() -> {
            seek(player, 1700);
            String atSeek = lyricLine(lrc);
            // Advances the main looper's clock by a second, letting playback and the lyric view
            // move on.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
            return lines.get(2).equals(atSeek) && lines.get(3).equals(lyricLine(lrc));
        }, 10000));
        assertEquals(View.VISIBLE, player.findViewById(R.id.gechi_Linear).getVisibility());
    }

    private static List<String> rowNames(Activity activity) {
        ListView list = activity.findViewById(R.id.zhuji_muzic_list);
        List<String> names = new ArrayList<>();
        // Only song items count, so extra adapter entries such as a footer are left out.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof MusicModle) names.add(((MusicModle) item).getName());
        }
        return names;
    }

    @Test
    public void favouritesAreFoundInMyMusicAndRemoved() throws Exception {
        Activity album = openSongs(main, R.id.zhuanji_first, 10);
        rowClick(album, "草原晨曲", R.id.zhuji_gengduo, R.id.linear_shouchang);
        // a02 is also on the play list, a01 is only a favourite; this decides which row survives
        // removal later.
        rowClick(album, "雪山下的家", R.id.zhuji_gengduo, R.id.linear_tiajia, R.id.linear_shouchang);
        Activity player = AppLauncher.click(album, R.id.into_boangjiemain);
        Activity mine = AppLauncher.click(player, R.id.btn_shouchang);
        assertEquals("我的音乐", text(mine, R.id.title));
        assertEquals(List.of("草原晨曲", "雪山下的家"), rowNames(mine));

        // zhuji_tinjai plays the song from the My Music list.
        rowClick(mine, "雪山下的家", R.id.zhuji_tinjai); // play from my music
        assertEquals("a02", songId());
        assertEquals("雪山下的家", text(mine, R.id.muzic_name));

        // Pressing favourite on a favourite removes it from My Music.
        rowClick(mine, "草原晨曲", R.id.zhuji_gengduo, R.id.linear_shouchang);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("雪山下的家"), rowNames(mine));
        assertNull(stored("a01")); // neither favourite nor on the play list: gone
        rowClick(mine, "雪山下的家", R.id.zhuji_gengduo, R.id.linear_shouchang);
        assertFalse(stored("a02").isShouchang()); // still on the play list: kept
        assertTrue(stored("a02").isPalyList());

        // Reopening reads the favourites again; both were removed, so the list is empty.
        Activity again = AppLauncher.click(player, R.id.btn_shouchang);
        assertEquals(List.of(), rowNames(again));
    }

    @Test
    public void searchFindsMusicByNameAndPagesOn() throws Exception {
        Activity search = AppLauncher.click(main, Rm.id.searchll); // on the Music page: music search
        String first = search.getIntent().getStringExtra("name"); // the search box's word, searched at once
        // With a word in the intent, the list header's time text shows the first search finished;
        // with none there is nothing to wait for.
        assertTrue(AppLauncher.idleUntil(() -> first == null
                || text(search, R.id.xlistview_header_time).length() > 0, 10000));
        EditText word = search.findViewById(R.id.actionbar_content);
        word.setText("的");
        search.findViewById(R.id.actionbar_shousuo).performClick();
        // The first page holds 10 matches.
        assertTrue(AppLauncher.idleUntil(() -> rowNames(search).size() == 10, 10000));
        ListView list = search.findViewById(R.id.zhuji_muzic_list);
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
        // The adapter's last position is the load-more footer; getView with no recycled view
        // builds a fresh one to click.
        adapter.getView(adapter.getCount() - 1, null, list).performClick(); // load more
        // The second page adds 3 more, 13 in all.
        assertTrue(AppLauncher.idleUntil(() -> rowNames(search).size() == 13, 10000));
        for (String name : rowNames(search)) assertTrue(name, name.contains("的"));

        word.setText("格桑");
        search.findViewById(R.id.actionbar_shousuo).performClick();
        assertTrue(AppLauncher.idleUntil(() -> rowNames(search).equals(List.of("格桑花开")), 10000));
        rowClick(search, "格桑花开", R.id.zhuanji_muzic_bofang);
        assertEquals("格桑花开", service.getSong().getName());
        assertEquals(MediaPlayerManager.STATE_PLAYER, service.getPlayerState());
    }

    @Test
    public void aCallPausesAndTheSleepTimerStops() throws Exception {
        Activity album = openSongs(main, R.id.zhuanji_first, 10);
        rowClick(album, "草原晨曲", R.id.zhuanji_muzic_bofang);
        assertEquals(MediaPlayerManager.STATE_PLAYER, service.getPlayerState());

        Context app = AppLauncher.application();
        // The ringing state must be set before the broadcast so the receiver reads it.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setCallState(TelephonyManager.CALL_STATE_RINGING);
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        idle();
        // The receiver only queues a start for the service; deliverStarts hands it on, after idle
        // lets the receiver run.
        deliverStarts();
        assertEquals(MediaPlayerManager.STATE_PAUSE, service.getPlayerState());
        assertEquals(R.drawable.bofang_linear_play, background(album, R.id.liebiao_bofang));

        album.findViewById(R.id.liebiao_bofang).performClick();
        idle();
        assertEquals(MediaPlayerManager.STATE_PLAYER, service.getPlayerState());
        Activity player = AppLauncher.click(album, R.id.into_boangjiemain);
        // An explicit broadcast to the shutdown receiver stands for the sleep timer firing.
        app.sendBroadcast(new Intent(app, AutoShutdownRecevier.class));
        idle();
        deliverStarts();
        // Both the mini player and the full player must show the play drawable after the stop.
        assertEquals(MediaPlayerManager.STATE_STOP, service.getPlayerState());
        assertEquals(R.drawable.bofang_linear_play, background(album, R.id.liebiao_bofang));
        assertEquals(R.drawable.bofang_play, background(player, R.id.ibtn_player_control_play));
        // After a stop, play restarts the same song rather than clearing it.
        player.findViewById(R.id.ibtn_player_control_play).performClick();
        idle();
        assertEquals(MediaPlayerManager.STATE_PLAYER, service.getPlayerState());
        assertEquals("a01", songId());
    }
}
