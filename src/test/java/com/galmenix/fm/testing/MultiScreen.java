/*
 * Wraps a launched multi-radio main screen for tests. The constructor launches the app and then
 * pauses the Choreographer. The helpers find views, read icons, wait for text or dialogs, play a
 * top-chart row and move the player sheet, each waiting through the inherited until or idleUntil.
 * close undoes construction in order: it unpauses frames and idles, takes the activity down, runs
 * the ServiceRunner steps, and releases the playback and data singletons last.
 */
package com.galmenix.fm.testing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.galmenix.fm.R;
import com.galmenix.fm.XMultiRadioMainActivity;
import com.galmenix.fm.dataMng.DataManager;
import com.galmenix.fm.fragment.FragmentTopChart;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

import unnamed.PlaybackManager;

/**
 * The multi-radio screen as a user drives it, after AppLauncher.launch(), with the services the
 * app starts run as the system runs them. Close it in @After.
 */
public class MultiScreen extends ServiceRunner {
    public final XMultiRadioMainActivity activity;
    /**
     * Kept only so that close can pause, stop and destroy the activity.
     */
    private final ActivityController<? extends Activity> controller;

    public MultiScreen() {
        this(null);
    }

    /**
     * Launched with the launcher intent given (or none).
     */
    public MultiScreen(Intent launcher) {
        // The launch runs before frames are paused, so the screen is set up with frames flowing.
        controller = AppLauncher.launch(launcher);
        activity = (XMultiRadioMainActivity) controller.get();
        // Frames come with the clock, as on a device: otherwise each frame of an endless animation
        // (the equalizer bars) moves the clock on, and the audio runs ahead of the stream.
        ShadowChoreographer.setPaused(true);
    }

    public <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    /** The drawable resource an image view of the screen shows. */
    public int icon(int id) {
        return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * The shown view under root with that text, once there is one.
     */
    public static TextView text(View root, String text) {
        TextView[] found = new TextView[1];
        // Fails the test if idleUntil gives up before such a view is shown.
        assertTrue(PlaybackTestHelper.idleUntil(() -> (found[0] = find(root, text)) != null));
        return found[0];
    }

    private static TextView find(View v, String text) {
        // contentEquals compares characters, so styled text still matches; isShown also requires
        // every ancestor to be visible.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown())
            return (TextView) v;
        TextView t = null;
        // Depth-first through children in order, stopping at the first match; for a view that is
        // not a ViewGroup, the loop does not run.
        for (int i = 0; t == null && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            t = find(((ViewGroup) v).getChildAt(i), text);
        return t;
    }

    /**
     * The window of the dialog fragment with that tag, once it shows.
     */
    public View dialog(String tag) {
        DialogFragment[] f = new DialogFragment[1];
        // Waits until the fragment exists, has a dialog and that dialog is showing; f[0] keeps the
        // fragment for the return.
        until(() -> (f[0] = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)) != null
                && f[0].getDialog() != null && f[0].getDialog().isShowing());
        return f[0].getDialog().getWindow().getDecorView();
    }

    /**
     * Taps the top chart's row at position; waits until its station plays and the bar shows it.
     */
    public void play(int position) {
        Screens.row(activity, FragmentTopChart.class, position).performClick();
        // Both the manager's playing flag and the pause icon on the small player must hold, so the
        // bar is known to show the playing station.
        until(() -> PlaybackManager.getInstance().isPlaying() && icon(R.id.btn_small_play) == R.drawable.ic_pause_white_36dp);
    }

    /**
     * Taps the view, then waits for the player sheet to settle in state.
     */
    public void sheet(int id, int state) {
        view(id).performClick();
        // The sheet animates between states, so its state is polled on player_bar's
        // BottomSheetBehavior until it settles.
        until(() -> BottomSheetBehavior.from(view(R.id.player_bar)).getState() == state);
    }

    /**
     * Plays the top chart's first station (Jazz Cafe) and expands the player.
     */
    public void playAndExpand() {
        play(0);
        sheet(R.id.layout_small_player, BottomSheetBehavior.STATE_EXPANDED);
    }

    public void close() {
        // Frames are unpaused and run for 20 ms before the activity goes, so frames queued while
        // paused are not left behind.
        ShadowChoreographer.setPaused(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        controller.pause().stop().destroy();
        // The service steps come after the activity is destroyed, and the singletons are released
        // last so the next test starts clean.
        deliver();
        destroy();
        PlaybackManager.getInstance().release();
        DataManager.getInstance(app).release();
    }
}
