package com.galmenix.fm.testing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.galmenix.fm.R;
import com.galmenix.fm.XMultiRadioMainActivity;
import com.galmenix.fm.dataMng.DataManager;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.navigation.NavigationView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import unnamed.PlaybackManager;

/**
 * The multi-radio screen as a user drives it, after AppLauncher.launch(). The host's part: the
 * services the app starts run as the system runs them. Close it in @After.
 */
public class MultiScreen {
    public final Application app = RuntimeEnvironment.getApplication();
    public final XMultiRadioMainActivity activity;
    public final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private final List<ActivityController<?>> screens = new ArrayList<>();

    public MultiScreen() {
        this(null);
    }

    /**
     * Launched with the launcher intent given (or none).
     */
    public MultiScreen(Intent launcher) {
        screens.add(AppLauncher.launch(launcher));
        activity = (XMultiRadioMainActivity) screens.get(0).get();
        // Frames come with the clock, as on a device: otherwise each frame of an endless animation
        // (the equalizer bars) moves the clock on, and the audio runs ahead of the stream.
        ShadowChoreographer.setPaused(true);
    }

    /**
     * Hands each service command the app started to its service.
     */
    @SuppressWarnings("unchecked")
    public void deliver() {
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            String name = i.getComponent().getClassName();
            ServiceController<? extends Service> s = services.get(name);
            try {
                if (s == null || shadowOf(s.get()).isStoppedBySelf())
                    services.put(name, s = Robolectric.buildService((Class<? extends Service>) Class.forName(name), i).create());
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
            s.withIntent(i).startCommand(0, 1);
        }
    }

    public void until(BooleanSupplier done) {
        assertTrue(PlaybackTestHelper.idleUntil(() -> {
            deliver();
            return done.getAsBoolean();
        }));
    }

    public <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    /**
     * The shown view under root with that text, once there is one.
     */
    public static TextView text(View root, String text) {
        TextView[] found = new TextView[1];
        assertTrue(PlaybackTestHelper.idleUntil(() -> (found[0] = find(root, text)) != null));
        return found[0];
    }

    private static TextView find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown())
            return (TextView) v;
        TextView t = null;
        for (int i = 0; t == null && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            t = find(((ViewGroup) v).getChildAt(i), text);
        return t;
    }

    /**
     * The window of the dialog fragment with that tag, once it shows.
     */
    public View dialog(String tag) {
        DialogFragment[] f = new DialogFragment[1];
        until(() -> (f[0] = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)) != null
                && f[0].getDialog() != null && f[0].getDialog().isShowing());
        return f[0].getDialog().getWindow().getDecorView();
    }

    /**
     * Taps the station in the top chart and, once it plays, the player bar.
     */
    public void playAndExpand(String station) {
        View row = text(activity.getWindow().getDecorView(), station);
        while (!row.hasOnClickListeners())
            row = (View) row.getParent();
        row.performClick();
        until(() -> PlaybackManager.getInstance().isPlaying());
        view(R.id.layout_small_player).performClick();
        until(() -> BottomSheetBehavior.from(view(R.id.player_bar)).getState() == BottomSheetBehavior.STATE_EXPANDED);
    }

    public void drawer(int itemId) {
        ((NavigationView) view(R.id.nav_view)).getMenu().performIdentifierAction(itemId, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The screen the app started last, set up (with frames at once, as a screen is set up).
     */
    public Activity next() {
        frames();
        screens.add(AppLauncher.follow(shadowOf(app).getNextStartedActivity()));
        ShadowChoreographer.setPaused(true);
        return screens.get(screens.size() - 1).get();
    }

    private void frames() {
        ShadowChoreographer.setPaused(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    public void close() {
        frames();
        for (ActivityController<?> c : screens)
            c.pause().stop().destroy();
        deliver();
        for (ServiceController<? extends Service> s : services.values())
            s.destroy();
        PlaybackManager.getInstance().release();
        DataManager.getInstance(app).release();
    }
}
