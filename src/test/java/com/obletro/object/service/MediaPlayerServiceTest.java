/*
 * Tests the music player service on Robolectric. setUp fills the application's shared song list
 * with three songs whose URLs ShadowMediaPlayer knows, registers a receiver that records the
 * manager's broadcasts, and makes bindService hand out the binder of a freshly created service.
 * The test then drives MediaPlayerManager and advances the main looper's clock so songs finish,
 * checking which song plays next under each play mode. tearDown unregisters the receiver and
 * destroys the service, so each test gets its own instance.
 */
package com.obletro.object.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.lantenia.app.AppLauncher;
import com.obletro.object.base.ChildrenZoneAppliction;
import com.obletro.object.model.MusicModle;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The player service, bound through MediaPlayerManager the way the music screens bind it. */
@RunWith(RobolectricTestRunner.class)
public class MediaPlayerServiceTest {

    /**
     * Length in ms of every fake song; the clock is advanced by this, sometimes plus 500 ms of
     * slack, to let a song reach its end.
     */
    private static final int DURATION = 3000;

    private ChildrenZoneAppliction app;
    private ServiceController<MediaPlayerService> controller;
    private MediaPlayerManager manager;
    private final List<Intent> broadcasts = new ArrayList<>();
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            broadcasts.add(intent);
        }
    };

    @BeforeClass
    public static void servers() throws Exception {
        AppLauncher.startServers(); // the service reports play counts to the media server
    }

    @Before
    public void setUp() {
        app = (ChildrenZoneAppliction) AppLauncher.application();
        // Cleared first so that the list holds exactly the three songs t1 to t3 added below.
        app.getList().clear();
        for (int i = 1; i <= 3; i++) {
            MusicModle song = new MusicModle();
            song.setId("t" + i);
            song.setName("歌" + i);
            song.setSigner("歌手" + i);
            song.setThumbImg("http://127.0.0.1/thumb" + i + ".png");
            song.setAudioUrl("http://127.0.0.1/audio" + i + ".mp3");
            // Registers each audio URL with ShadowMediaPlayer, giving it a DURATION ms length and
            // no preparation delay, so playback can start and complete under the fake clock.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getAudioUrl()),
                    new ShadowMediaPlayer.MediaInfo(DURATION, 0));
            app.getList().add(song);
        }
        // Records every broadcast the manager sends, so assertions can look up the extras of the
        // latest one.
        app.registerReceiver(receiver, new IntentFilter(MediaPlayerManager.BROADCASTRECEVIER_ACTON));

        controller = Robolectric.buildService(MediaPlayerService.class).create();
        Intent intent = new Intent(MediaPlayerManager.SERVICE_ACTION).setPackage(app.getPackageName());
        // Robolectric binds nothing by itself, so this maps the manager's service intent to the
        // component and binder of the service just created.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, MediaPlayerService.class), controller.get().onBind(intent));
        manager = new MediaPlayerManager(app);
        // The connection callback is posted to the main looper, so idle() below runs it before any
        // test uses the manager.
        manager.startAndBindService();
        idle();
    }

    @After
    public void tearDown() {
        app.unregisterReceiver(receiver);
        controller.destroy();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String songId() {
        // Null while no song is set, so assertions compare against null rather than throwing.
        return manager.getSong() == null ? null : manager.getSong().getId();
    }

    /**
     * Walks from the newest broadcast back and returns the most recent whose flag extra matches;
     * -1 stands in for a broadcast with no flag.
     */
    private Intent lastBroadcast(int flag) {
        for (int i = broadcasts.size() - 1; i >= 0; i--) {
            if (broadcasts.get(i).getIntExtra("flag", -1) == flag) return broadcasts.get(i);
        }
        throw new AssertionError("no broadcast with flag " + flag);
    }

    @Test
    public void completionFollowsThePlayMode() {
        manager.setPlayerMode(MediaPlayerManager.MODE_CIRCLEONE);
        manager.player(app.getList().get(1));
        // t2 lasts 3000 ms; running 3500 ms lets it finish, and single-song loop starts t2 again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(DURATION + 500));
        assertEquals("t2", songId());
        assertEquals(MediaPlayerManager.STATE_PLAYER, manager.getPlayerState());

        manager.setPlayerMode(MediaPlayerManager.MODE_CIRCLELIST);
        // The restarted t2 is 500 ms in, so it ends within these 3000 ms, and list mode then moves
        // on to t3.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(DURATION));
        assertEquals("t3", songId());

        manager.setPlayerMode(MediaPlayerManager.MODE_SEQUENCE);
        // t3 ends within this 3500 ms; in sequence mode the end of the list stops playback instead
        // of wrapping to t1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(DURATION + 500));
        assertEquals("t3", songId()); // the last song does not wrap
        assertEquals(MediaPlayerManager.STATE_OVER, manager.getPlayerState());

        manager.setPlayerMode(MediaPlayerManager.MODE_RANDOM);
        idle();
        // A mode change is announced with FLAG_PLAYORSTOP, and the broadcast carries the new mode
        // in its playerMode extra.
        assertEquals(MediaPlayerManager.MODE_RANDOM,
                lastBroadcast(MediaPlayerManager.FLAG_PLAYORSTOP).getIntExtra("playerMode", -1));
        manager.nextPlayer();
        idle();
        // The test expects a random next never to pick the current song again.
        assertNotEquals("t3", songId());
        // 7 lies outside the play modes the test uses, and the assertion expects the mode to stay
        // random.
        manager.setPlayerMode(7); // out of range is ignored
        assertEquals(MediaPlayerManager.MODE_RANDOM, manager.getPlayerMode());
    }
}
