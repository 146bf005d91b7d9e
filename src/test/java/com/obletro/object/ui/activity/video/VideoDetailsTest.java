/*
 * Robolectric tests for a video's details screen and the player fragment. Each details test opens
 * an item from the Video page's hot list through VideoPageTest helpers and waits for the episodes
 * grid, the guesses grid and the name. The player's controls live in a popup window, which
 * controller() finds and lays out; VideoView's path is read from its private field to tell which
 * file plays. Sharing is checked through the chooser intent and favourites through
 * VideoCollectActivity.
 */
package com.obletro.object.ui.activity.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import android.support.v4.app.FragmentActivity;

import com.lantenia.app.AppLauncher;
import com.lantenia.app.R;
import com.obletro.object.service.MediaPlayerManager;
import com.obletro.object.ui.fragment.video.VideoPageTest;
import com.obletro.object.ui.fragment.video.VideoPlayerFragment;

import io.vov.vitamio.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The details screen of a video: player, controller, favourites and sharing; the player fragment. */
@RunWith(RobolectricTestRunner.class)
public class VideoDetailsTest {

    /**
     * Milliseconds idleUntil waits for data loaded in the background.
     */
    private static final long WAIT = 15000;

    /** Opens the details of the Video page's hot item at position and waits for its data. */
    private static Activity details(int hotPosition) throws Exception {
        Activity main = VideoPageTest.videoPage();
        Activity details = VideoPageTest.clickItem(main, R.id.list_video_hot, hotPosition);
        // All three must be filled, since the tests read each of them.
        assertTrue(AppLauncher.idleUntil(() -> count(details, R.id.list_video_episodes) > 0
                && count(details, R.id.list_video_interest) > 0
                && text(details, R.id.tv_video_name).length() > 0, WAIT));
        return details;
    }

    private static int count(Activity a, int gridId) {
        GridView grid = (GridView) a.findViewById(gridId);
        // Counts 0 until an adapter is set, so polling can start before the data arrives.
        return grid.getAdapter() == null ? 0 : grid.getAdapter().getCount();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static View controller() {
        // The latest popup the application showed; it must be showing, so calls made before the
        // controller appears fail.
        PopupWindow popup = shadowOf(AppLauncher.application()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        View content = popup.getContentView();
        // Measured and laid out at a fixed size so its children have sizes, which touch
        // coordinates such as half a bar's width rely on.
        content.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        content.layout(0, 0, 720, 400);
        return content;
    }

    private static void click(View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // One event with equal down and event times and no meta state.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    /** A finger put down on the view at (x, y), moved to (x, y2) and lifted there. */
    private static void drag(View v, float x, float y, float y2) {
        touch(v, MotionEvent.ACTION_DOWN, x, y);
        touch(v, MotionEvent.ACTION_MOVE, x, y2);
        touch(v, MotionEvent.ACTION_UP, x, y2);
    }

    private static String path(VideoView v) {
        // Reads VideoView's private path field by reflection.
        return ReflectionHelpers.getField(v, "path");
    }

    private static Intent sharedText() {
        Intent chooser = shadowOf(AppLauncher.application()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the share intent in EXTRA_INTENT; that inner intent carries the text.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void detailsPlaySeekFullScreenBrightnessAndVolume() throws Exception {
        Activity details = details(0); // 珠峰脚下, four episodes
        boolean musicStopped = false;
        // Scans every broadcast sent so far for the stop action with flag 1.
        for (Intent i : shadowOf(AppLauncher.application()).getBroadcastIntents()) {
            musicStopped |= MediaPlayerManager.STOP_BROADCASTRECEVIER_ACTON.equals(i.getAction())
                    && i.getIntExtra("flag", 0) == 1;
        }
        assertTrue("opening the details pauses the music", musicStopped);
        assertEquals("珠峰脚下", text(details, R.id.tv_video_name));
        // Three episodes show until show-all is pressed, then all four.
        assertEquals(3, count(details, R.id.list_video_episodes));
        click(details.findViewById(R.id.btn_video_episodes_all));
        assertEquals(4, count(details, R.id.list_video_episodes));

        View c = controller();
        VideoView video = (VideoView) details.findViewById(R.id.surface_view);
        View playPause = c.findViewById(R.id.btn_media_play_pause);
        // The first press loads episode 1 of v03 and plays it.
        click(playPause);
        assertTrue(path(video).endsWith("/files/video/v03-e1.mp4"));
        assertTrue(video.isPlaying());
        click(playPause);
        assertFalse("the second press pauses", video.isPlaying());
        click(playPause);
        assertTrue(video.isPlaying());

        GridView episodes = (GridView) details.findViewById(R.id.list_video_episodes);
        // Position 2 of the episodes adapter is the third episode, so its file ends in e3.
        click(episodes.getAdapter().getView(2, null, episodes).findViewById(R.id.rb_episodes));
        assertTrue(path(video).endsWith("/files/video/v03-e3.mp4"));
        assertTrue(video.isPlaying());

        // seeking while paused: plays muted during the drag, then paused and with sound again
        click(playPause);
        SeekBar bar = (SeekBar) c.findViewById(R.id.bar_video_media_play);
        AudioManager audio = (AudioManager) details.getSystemService(Context.AUDIO_SERVICE);
        // Touches run along the bar's vertical middle; the bar has a height only because
        // controller() laid it out.
        float middle = bar.getHeight() / 2f;
        // Down near the start, then a move to half the width; the sound is muted only while the
        // drag lasts.
        touch(bar, MotionEvent.ACTION_DOWN, 10, middle);
        touch(bar, MotionEvent.ACTION_MOVE, bar.getWidth() / 2f, middle);
        assertTrue(video.isPlaying());
        assertTrue(audio.isStreamMute(AudioManager.STREAM_MUSIC));
        touch(bar, MotionEvent.ACTION_UP, bar.getWidth() / 2f, middle);
        assertFalse(video.isPlaying());
        assertFalse(audio.isStreamMute(AudioManager.STREAM_MUSIC));

        View fullHalf = c.findViewById(R.id.btn_media_full_half);
        click(fullHalf);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, details.getRequestedOrientation());
        assertEquals(View.GONE, details.findViewById(R.id.layout_title).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.layout_video_info).getVisibility());
        assertEquals(View.VISIBLE, c.findViewById(R.id.layout_video_media_bright).getVisibility());
        assertEquals("珠峰脚下", ((TextView) c.findViewById(R.id.tv_video_media_name)).getText().toString());

        // the vertical bars: bottom is 0, top is the maximum
        c = controller();
        View bright = c.findViewById(R.id.bar_video_media_bright);
        View sound = c.findViewById(R.id.bar_video_media_sound);
        // Bottom to half height should set brightness to about half, checked between 0.4 and 0.6.
        drag(bright, 5, bright.getHeight(), bright.getHeight() / 2f);
        float level = details.getWindow().getAttributes().screenBrightness;
        assertTrue("brightness " + level, level > 0.4f && level < 0.6f);
        // Middle to top gives the maximum volume; the next drag, top to bottom, gives 0.
        drag(sound, 5, sound.getHeight() / 2f, 0);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        drag(sound, 5, 0, sound.getHeight());
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // the volume keys: up past the maximum, then one press down lowers it
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Two presses beyond the maximum check the volume stops at the maximum.
        for (int i = 0; i < max + 2; i++) details.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        details.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals(max - 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        click(fullHalf);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, details.getRequestedOrientation());
        assertEquals(View.VISIBLE, details.findViewById(R.id.layout_title).getVisibility());
        assertEquals(View.VISIBLE, details.findViewById(R.id.layout_video_info).getVisibility());
        assertEquals(View.INVISIBLE, c.findViewById(R.id.layout_video_media_bright).getVisibility());

        // a guess replaces this screen with the guessed video's
        GridView guesses = (GridView) details.findViewById(R.id.list_video_interest);
        // Position 2 of the guesses is the video with ID v05.
        guesses.performItemClick(null, 2, 2);
        assertTrue(details.isFinishing());
        assertEquals("v05", shadowOf(details).getNextStartedActivity().getStringExtra("ID"));
    }

    @Test
    public void favouriteFoundInCollectAndDeleted() throws Exception {
        Activity details = details(1); // 林芝桃花
        click(details.findViewById(R.id.btn_collect));
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        // A second press reports an existing favourite instead of removing it.
        click(details.findViewById(R.id.btn_collect));
        assertEquals("已经收藏过了", ShadowToast.getTextOfLatestToast());

        click(details.findViewById(R.id.btn_share));
        String shared = sharedText().getStringExtra(Intent.EXTRA_TEXT);
        // The shared text starts with the name and a newline and ends with the play link for v06.
        assertTrue(shared, shared.startsWith("林芝桃花\n") && shared.endsWith("vedioOnline/play?id=v06"));

        Activity collect = AppLauncher.start(new Intent(details, VideoCollectActivity.class));
        View list = collect.findViewById(R.id.list_video_collect);
        // The single favourite row shows the name, its three episodes and the share and delete
        // actions.
        assertEquals("林芝桃花\n共3集\n分享\n删除\n", AppLauncher.texts(list));
        Activity again = VideoPageTest.clickItem(collect, R.id.list_video_collect, 0);
        assertTrue(AppLauncher.idleUntil(() -> text(again, R.id.tv_video_name).length() > 0, WAIT));
        // Details reopened from the favourites show the filled favourite icon.
        assertEquals(R.drawable.video_is_collect_yes_big,
                shadowOf(((ImageButton) again.findViewById(R.id.btn_collect)).getDrawable()).getCreatedFromResId());

        View row = ((ListView) list).getChildAt(0);
        // The more button opens the row's panel, whose delete button removes the favourite.
        click(row.findViewById(R.id.img_video_more));
        click(row.findViewById(R.id.btn_video_collect_delete));
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals("", AppLauncher.texts(list));
        // A new activity reads favourites again, so the deletion must have been stored.
        Activity reopened = AppLauncher.start(new Intent(details, VideoCollectActivity.class));
        assertEquals("the deleted favourite stays deleted", "",
                AppLauncher.texts(reopened.findViewById(R.id.list_video_collect)));
    }

    @Test
    public void eachFavouriteOpensItsOwnPanel() throws Exception {
        click(details(0).findViewById(R.id.btn_collect));
        Activity details = details(1);
        click(details.findViewById(R.id.btn_collect));
        Activity collect = AppLauncher.start(new Intent(details, VideoCollectActivity.class));
        ListView list = (ListView) collect.findViewById(R.id.list_video_collect);
        View first = list.getChildAt(0), second = list.getChildAt(1);
        click(first.findViewById(R.id.img_video_more));
        // The second panel must open even though the first is still open.
        click(second.findViewById(R.id.img_video_more)); // while the first row's panel is open
        assertEquals(View.VISIBLE, second.findViewById(R.id.layout_more).getVisibility());
    }

    @Test
    public void playerFragmentPlaysItsPathWithControls() throws Exception {
        // No page was opened here, so the test servers are started directly.
        AppLauncher.startServers();
        String url = AppLauncher.media().baseUrl() + "/files/video/v05-e1.mp4";
        // A bare FragmentActivity taken through setup hosts the fragment on its own.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, VideoPlayerFragment.newInstance(url)).commit();
        shadowOf(Looper.getMainLooper()).idle();
        VideoView video = (VideoView) host.findViewById(R.id.surface_view);
        assertEquals(url, path(video));
        assertTrue(video.isPlaying());
        View playPause = controller().findViewById(R.id.btn_media_play_pause);
        click(playPause);
        assertFalse(video.isPlaying());
        click(playPause);
        assertTrue(video.isPlaying());
    }
}
