package com.lantenia.app;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as Android would (the replacement servers, the Application from the manifest, then
 * the MAIN/LAUNCHER activity and, after its 2 s splash, the main screen), prints the main screen's
 * view tree with its texts and writes target/screenshots/main.png.
 * Its name matches none of surefire's default includes, so `mvn test` skips it; run it with
 *   mvn -q test -Dtest=RunApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RunApp {

    @Test
    public void launch() throws Exception {
        System.out.println("Application: " + AppLauncher.application().getClass().getName());
        System.out.println("Launch intent: " + AppLauncher.launchIntent());
        Activity main = AppLauncher.launchMain();
        AppLauncher.idleUntil(() -> false, 3000); // let the first pages load from the servers
        System.out.println("Started: " + main.getClass().getName());
        dump(main.getWindow().getDecorView(), "");
        File png = AppLauncher.screenshot(main, new File("target/screenshots/main.png"));
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    private static void dump(View v, String indent) {
        if (v.getVisibility() == View.GONE) return;
        String id = v.getId() != View.NO_ID && (v.getId() >>> 24) == 0x7f
                ? " id/" + v.getResources().getResourceEntryName(v.getId()) : "";
        String text = v instanceof android.widget.TextView ? " \"" + ((android.widget.TextView) v).getText() + "\"" : "";
        System.out.println(indent + v.getClass().getSimpleName() + id + text
                + " [" + v.getWidth() + "x" + v.getHeight() + "]");
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
        }
    }

    /** Also startable from a main(): JUnit runs it, so Robolectric builds its sandbox as usual. */
    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(RunApp.class).wasSuccessful() ? 0 : 1);
    }
}
