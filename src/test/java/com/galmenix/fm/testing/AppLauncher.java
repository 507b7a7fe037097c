/*
 * Launches the app from its splash activity with Robolectric. launch sets up the splash, started
 * waits until a new activity is started, and follow builds and sets up that activity from the
 * class its intent names and then gives it window focus. follow unpauses the Choreographer for the
 * setup and restores the earlier paused state afterwards. A caller that ties frames to the clock
 * therefore keeps that setting.
 */
package com.galmenix.fm.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;

import com.galmenix.fm.XRadioSplashActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

/**
 * Starts the app as a user does: the launcher, then the main screen it routes to (the host's part:
 * window focus as a device gives it).
 */
public final class AppLauncher {

    private AppLauncher() {
    }

    /**
     * The launcher with the given intent extras (may be null), then the screen it starts, set up.
     */
    public static ActivityController<? extends Activity> launch(Intent splashIntent) {
        // A null intent falls back to buildActivity's default intent for the splash.
        ActivityController<XRadioSplashActivity> splash = splashIntent != null
                ? Robolectric.buildActivity(XRadioSplashActivity.class, splashIntent) : Robolectric.buildActivity(XRadioSplashActivity.class);
        return follow(started(splash.setup().get()));
    }

    public static ActivityController<? extends Activity> launch() {
        return launch(null);
    }

    /**
     * The intent of the screen that from (a screen, or the app) starts next, once it does.
     */
    public static Intent started(ContextWrapper from) {
        Intent[] next = new Intent[1];
        // The lambda writes its find into next[0], a one-slot array, because a lambda may only
        // capture effectively final locals. getNextStartedActivity removes the intent it returns,
        // so each intent is taken once.
        if (!PlaybackTestHelper.idleUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null))
            throw new AssertionError("no screen started");
        return next[0];
    }

    /**
     * Builds and sets up the activity that an intent the app started names, with its frames at
     * once as a screen is set up (a test may have tied frames to the clock).
     */
    public static ActivityController<? extends Activity> follow(Intent intent) {
        boolean paused = ShadowChoreographer.isPaused();
        if (paused) {
            ShadowChoreographer.setPaused(false);
            // Idling 20 ms lets frames held back while paused run before the new activity is set
            // up.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        try {
            // The class is loaded by the name the intent holds; asSubclass throws
            // ClassCastException if it is not an Activity.
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(cls, intent).setup().windowFocusChanged(true);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        } finally {
            // In finally, so the earlier paused state comes back even when the lookup or setup
            // throws.
            ShadowChoreographer.setPaused(paused);
        }
    }
}
