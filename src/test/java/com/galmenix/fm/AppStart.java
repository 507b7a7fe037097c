/*
 * Walks the app's screens under Robolectric and saves one PNG per screen. start builds the splash
 * activity, lets each screen run for up to three seconds and draws it. If the screen started
 * another activity, start follows that intent through AppLauncher. The loop ends when a screen
 * starts nothing, or starts an implicit intent with no component, which can't be followed. Native
 * graphics mode makes the drawing produce real pixels.
 */
package com.galmenix.fm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.galmenix.fm.dataMng.DataManager;
import com.galmenix.fm.testing.AppLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start command's runner (README "Start"): Robolectric is the app's host here. It starts the
 * launcher, follows each activity the app starts and saves a screenshot of each screen under
 * target/screenshots/<mode>. Not part of the test run: `mvn test -Dtest=AppStart` runs it once for
 * each bundled-settings mode that pom.xml names.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Activity activity = Robolectric.buildActivity(XRadioSplashActivity.class).setup().get();
        for (int screen = 1; activity != null; screen++) {
            Intent next = idle(activity, 3000);
            screenshot(activity, screen);
            if (next == null || next.getComponent() == null)
                break;
            activity = AppLauncher.follow(next).get();
        }
    }

    /**
     * Runs the main looper for up to ms (worker threads load the data meanwhile); returns the next
     * activity the screen started, if any.
     */
    static Intent idle(Activity activity, long ms) throws InterruptedException {
        // Sleeping in real time lets worker threads progress, then the looper clock moves by the
        // same 50 ms. 3000 ms gives at most 60 rounds, and the first started intent ends the wait.
        for (long t = 0; t < ms; t += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null)
                return next;
        }
        return null;
    }

    static void screenshot(Activity activity, int screen) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Draws the decor view at its laid-out size into an ARGB bitmap.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        DataManager data = DataManager.getInstance(activity);
        // The folder name comes from the loaded settings, for example online-multi, so each mode
        // writes its own set. The first file reads 1-XRadioSplashActivity.png.
        String mode = (data.getConfigModel().isOnlineApp() ? "online-" : "offline-") + (data.isSingleAppMode() ? "single" : "multi");
        File dir = new File("target/screenshots/" + mode);
        dir.mkdirs();
        File file = new File(dir, screen + "-" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("AppStart: " + activity.getClass().getSimpleName() + " -> " + file);
    }
}
