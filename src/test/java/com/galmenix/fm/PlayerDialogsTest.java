/*
 * Opens the sleep timer, equalizer and songs-heard dialogs from the expanded player or the drawer
 * of a MultiScreen fixture. Each test checks the settings it stores, the effects the service
 * holds, or the intents a tap starts. Each test builds its own fixture and tearDown closes it.
 */
package com.galmenix.fm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.media.audiofx.PresetReverb;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.brisania.equalizer.DialogEqualizerFragment;
import com.brisania.equalizer.EqualizerModel;
import com.brisania.equalizer.EqualizerStorage;
import com.brisania.equalizer.EqualizerEffects;
import com.galmenix.fm.testing.MultiScreen;
import com.galmenix.fm.testing.Screens;
import com.galmenix.fm.testing.ShadowRealtimeAudioTrack;
import com.triggertrap.seekarc.SeekArc;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import unnamed.PlaybackManager;
import unnamed.PreferenceHelper;

/**
 * The sleep timer, the equalizer and the songs heard, from the expanded player and
 * the drawer. Needs the API server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowRealtimeAudioTrack.class)
public class PlayerDialogsTest {
    private final MultiScreen screen = new MultiScreen();

    @After
    public void tearDown() {
        screen.close();
    }

    @Test
    public void theSleepTimerIsSetInStepsOfFiveMinutesAndTheServiceCountsDown() {
        screen.playAndExpand();
        screen.view(R.id.btn_sleep).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView info = dialog.findViewById(R.id.tv_info);
        assertEquals("Off", info.getText().toString());
        SeekArc arc = dialog.findViewById(R.id.seek_sleep);
        // Progress 9 reads 45 minutes, so each arc step is five minutes; 30 steps give 120 minutes
        // and 0 turns the timer off.
        arc.setProgress(9);
        assertEquals("45 minutes", info.getText().toString());
        // The chosen minutes are stored as soon as the arc moves, with no confirm step.
        assertEquals(45, PreferenceHelper.getSleepTimer(screen.activity));
        TextView left = screen.view(R.id.tv_duration);
        // Once the service counts down, the shown time drops below 45:00, to something like 44:59.
        screen.until(() -> left.isShown() && left.getText().toString().startsWith("44:5"));
        arc.setProgress(30);
        assertEquals("120 minutes", info.getText().toString());
        arc.setProgress(0);
        assertEquals("Off", info.getText().toString());
        // Turning the timer off hides the countdown.
        screen.until(() -> !left.isShown());
    }

    @Test
    public void theEqualizerIsSavedRestoredAndHeldByItsService() {
        Screens.drawer(screen.activity, R.id.action_equalizer);
        // dialog looks the fragment up by its tag and returns its view.
        View view = screen.dialog(DialogEqualizerFragment.TAG);
        // Hands the service start the dialog queued to the equalizer service, so it exists when
        // read below.
        screen.deliver();
        EqualizerService service = (EqualizerService) screen.services.get(EqualizerService.class.getName()).get();
        // The service runs in the foreground; its last foreground notification id must be 1338.
        assertEquals(1338, shadowOf(service).getLastForegroundNotificationId());
        ((CompoundButton) view.findViewById(R.id.eq_switch)).setChecked(true);
        // After enabling, picking Large room both stores the preset and applies it to the live
        // PresetReverb.
        MultiScreen.text(view, "Large room").performClick();
        EqualizerModel saved = new EqualizerStorage(screen.activity).loadEqualizer();
        assertTrue(saved.isEnabled());
        assertEquals(PresetReverb.PRESET_LARGEROOM, saved.getReverbPreset());
        assertEquals(PresetReverb.PRESET_LARGEROOM, EqualizerEffects.getPresetReverb().getPreset());
        ShadowDialog.getLatestDialog().dismiss();

        // the service is stopped (the effects go), and the dialog opened again restores them
        screen.app.startService(new Intent(screen.app, EqualizerService.class).setAction("STOP"));
        // deliver passes the STOP action to the service, which then stops itself.
        screen.deliver();
        assertTrue(shadowOf(service).isStoppedBySelf());
        // Removing and destroying the service releases the shared effects, so getEqualizer returns
        // null.
        screen.services.remove(EqualizerService.class.getName()).destroy();
        assertNull(EqualizerEffects.getEqualizer());
        Screens.drawer(screen.activity, R.id.action_equalizer);
        // Reopening the dialog restores the switch and the reverb preset from storage onto new
        // effects.
        view = screen.dialog(DialogEqualizerFragment.TAG);
        assertTrue(((CompoundButton) view.findViewById(R.id.eq_switch)).isChecked());
        assertTrue(EqualizerEffects.getEqualizer().getEnabled());
        assertEquals(PresetReverb.PRESET_LARGEROOM, EqualizerEffects.getPresetReverb().getPreset());
    }

    @Test
    public void theSongsHeardAreListedAndLookedUp() {
        screen.playAndExpand();
        // Waits for the stream's song info, so the songs-heard log has an entry.
        screen.until(() -> PlaybackManager.getInstance().getPlaybackInfo() != null);
        // a swipe up on the player
        View area = screen.view(R.id.layout_drag_area);
        long t = SystemClock.uptimeMillis();
        // A drag from y 400 to y 200 over 20 ms is an upward swipe, which opens the songs-heard
        // list.
        area.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
        area.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 300, 0));
        area.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, 200, 0));
        // the newest entry last (the log outlives a test)
        ListView list = screen.dialog("ListenedBottomSheetDialog").findViewById(R.id.list_view);
        // Scrolls to the last entry and waits until it is laid out, since only visible rows exist
        // as children.
        list.setSelection(list.getCount() - 1);
        screen.until(() -> list.getLastVisiblePosition() == list.getCount() - 1);
        // With the last position visible, the last child is the newest entry.
        View row = list.getChildAt(list.getChildCount() - 1);
        TextView song = row.findViewById(R.id.name), artist = row.findViewById(R.id.actor);
        assertTrue(artist.getText().toString().startsWith("Jazz Cafe Artist"));
        song.performClick();
        Intent web = shadowOf(screen.app).getNextStartedActivity();
        // Tapping the song opens a web URL built from its title with each space turned into a plus
        // sign.
        assertEquals("https://www.youtube.com/results?search_query=" + song.getText().toString().replace(' ', '+'), web.getDataString());
        artist.performClick();
        Intent search = shadowOf(screen.app).getNextStartedActivity();
        // Tapping the artist starts a web search with the artist text as its query.
        assertEquals(Intent.ACTION_WEB_SEARCH, search.getAction());
        assertEquals(artist.getText().toString(), search.getCharSequenceExtra("query").toString());
    }
}
