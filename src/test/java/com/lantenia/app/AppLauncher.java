package com.lantenia.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import com.loopj.android.http.AsyncHttpClient;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import com.obletro.object.service.MediaPlayerManager;
import com.obletro.object.service.MediaPlayerService;

import stubs.market.MarketServer;
import stubs.media.MediaServer;

/** Starts the servers and the app the way Android does; looper, screen and screenshot helpers for tests. */
public final class AppLauncher {
    private AppLauncher() {}

    private static MarketServer market;
    private static MediaServer media;

    /** Starts both replacement servers once (before the app's Urls classes load: they read the hosts then). */
    public static synchronized void startServers() throws IOException {
        // On the JVM the app's loopj client runs on httpclient 4.5 (Android ships its own): there a
        // finalizer run by a garbage collection can shut down a pooled connection that a request is
        // using, which loopj reports as a failure unless told to retry it.
        AsyncHttpClient.allowRetryExceptionClass(InterruptedIOException.class);
        if (market == null) market = MarketServer.start();
        if (media == null) media = MediaServer.start();
    }

    public static MarketServer market() { return market; }

    public static MediaServer media() { return media; }

    /** Robolectric has already created the manifest's Application and called onCreate(). */
    public static Application application() {
        return RuntimeEnvironment.getApplication();
    }

    /** The MAIN/LAUNCHER intent from the manifest, resolved by the PackageManager. */
    public static Intent launchIntent() {
        Application app = application();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (intent == null) throw new IllegalStateException("no MAIN/LAUNCHER activity in the manifest");
        return intent;
    }

    /** Starts the servers and the launcher activity, waits past the splash and returns the main screen. */
    public static Activity launchMain() throws Exception {
        controllers.clear();
        startServers();
        if (playerApp != application()) playerService(); // Android binds the app's own service; Robolectric doesn't
        Activity logo = start(launchIntent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        return next(logo);
    }

    /** create/start/postCreate/resume/visible the intent's activity and let the main looper settle. */
    public static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> cls =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        controllers.put(controller.get(), controller);
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** Controllers of the activities start() made since the last launchMain(), for back(). */
    private static final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<>();

    /**
     * Leaves an activity made by start() as the back key does: onBackPressed(), then, once it has
     * finished, pause/stop/destroy (Robolectric runs no lifecycle by itself), and the looper settles.
     */
    public static void back(Activity activity) {
        activity.onBackPressed();
        ActivityController<? extends Activity> controller = controllers.get(activity);
        if (activity.isFinishing() && controller != null) {
            controllers.remove(activity);
            controller.pause().stop().destroy();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the activity that {@code from} asked for last (or fails when it asked for none). */
    public static Activity next(Activity from) throws ClassNotFoundException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) intent = shadowOf(application()).getNextStartedActivity();
        if (intent == null) throw new AssertionError(from.getClass().getSimpleName() + " started no activity");
        return start(intent);
    }

    /** Clicks the view and returns the activity it opened. */
    public static Activity click(Activity from, int viewId) throws ClassNotFoundException {
        from.findViewById(viewId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return next(from);
    }

    /** Runs the main looper (callbacks posted from other threads) until the condition holds or the timeout passes. */
    public static boolean idleUntil(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long deadline = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) return false;
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return true;
    }

    private static Application playerApp;

    /**
     * Creates the music player service and hands its binder to the app's bindService calls
     * (Robolectric binds nothing by itself). Start intents the app sends it stay queued in
     * shadowOf(application()).getNextStartedService(); pass them on with withIntent().startCommand().
     * Starts the servers first: the service reports play counts to the media server.
     */
    public static ServiceController<MediaPlayerService> playerService() throws IOException {
        startServers();
        Application app = playerApp = application();
        ServiceController<MediaPlayerService> controller = Robolectric.buildService(MediaPlayerService.class).create();
        Intent intent = new Intent(MediaPlayerManager.SERVICE_ACTION).setPackage(app.getPackageName());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, MediaPlayerService.class), controller.get().onBind(intent));
        return controller;
    }

    /** The texts of all TextViews under the view, one per line. */
    public static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) sb.append(texts(g.getChildAt(i)));
        }
        return sb.toString();
    }

    /** Draws the activity's decor view into a PNG. Needs @GraphicsMode(GraphicsMode.Mode.NATIVE). */
    public static File screenshot(Activity activity, File png) throws IOException {
        View decor = activity.getWindow().getDecorView();
        android.util.DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        decor.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, dm.widthPixels, dm.heightPixels);
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        png.getAbsoluteFile().getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return png;
    }
}
