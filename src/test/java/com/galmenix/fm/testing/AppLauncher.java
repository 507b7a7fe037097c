package com.galmenix.fm.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.galmenix.fm.XRadioSplashActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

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
        ActivityController<XRadioSplashActivity> splash = splashIntent != null
                ? Robolectric.buildActivity(XRadioSplashActivity.class, splashIntent) : Robolectric.buildActivity(XRadioSplashActivity.class);
        Activity activity = splash.setup().get();
        Intent[] next = new Intent[1];
        if (!PlaybackTestHelper.idleUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null))
            throw new AssertionError("the launcher started no screen");
        return follow(next[0]);
    }

    public static ActivityController<? extends Activity> launch() {
        return launch(null);
    }

    /**
     * Builds and sets up the activity that an intent the app started names.
     */
    public static ActivityController<? extends Activity> follow(Intent intent) {
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(cls, intent).setup().windowFocusChanged(true);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
