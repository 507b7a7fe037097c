/*
 * Drives the multi-radio main screen through a MultiScreen fixture by tapping rows, bar and sheet
 * buttons, the volume seek bar and keys. It checks the PlaybackManager singleton and the visible
 * views against each other. Changes that reach the screen asynchronously are awaited with
 * screen.until. Starts queued for the service are handed over with screen.deliver, so assertions
 * on service-driven state come after that call. Each test builds its own fixture and tearDown
 * closes it, so no screen or player carries over between tests.
 */
package com.galmenix.fm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galmenix.fm.fragment.FragmentFavorite;
import com.galmenix.fm.fragment.FragmentHistory;
import com.galmenix.fm.fragment.FragmentTopChart;
import com.galmenix.fm.testing.MultiScreen;
import com.galmenix.fm.testing.Screens;
import com.galmenix.fm.testing.ShadowRealtimeAudioTrack;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import unnamed.PlaybackManager;

/**
 * The multi-radio screen's player: a station tapped in a list plays through the stream service
 * (started as the system would start it), the player bar and the expanded player follow it.
 * Needs the API server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowRealtimeAudioTrack.class)
public class MultiRadioPlayerTest {
    /**
     * JUnit 4 builds a new test instance for every test method, so each test gets its own screen
     * from this initializer.
     */
    private final MultiScreen screen = new MultiScreen();
    /**
     * Taken from getInstance when the test instance is built; the assertions read the current
     * radio, playing, prepared and song state from it.
     */
    private final PlaybackManager manager = PlaybackManager.getInstance();

    @After
    public void tearDown() {
        // Runs after every test, failing ones included, so one test's activity and playback do not
        // leak into the next.
        screen.close();
    }

    /**
     * Casts the view to TextView; a view of another type throws ClassCastException instead of
     * failing an assertion.
     */
    private String text(int id) {
        return ((TextView) screen.view(id)).getText().toString();
    }

    /**
     * Reads the music stream's volume from the system AudioManager, which both the volume bar and
     * the volume keys act on.
     */
    private int volume() {
        return ((AudioManager) screen.app.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    private void key(int code) {
        // A down event then an up event, so the activity sees a whole key press rather than a held
        // key.
        screen.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        screen.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    /**
     * The tapped station plays through the service and the bar shows it.
     */
    @Test
    public void aTappedStationPlaysAndTheBarShowsIt() {
        // Index 0 is the first top-chart row, which that list shows as Jazz Cafe; the assertions
        // follow directly, so play returns once the station is current.
        screen.play(0);
        assertEquals("Jazz Cafe", manager.getCurrentRadio().getName());
        assertEquals(View.VISIBLE, screen.view(R.id.player_bar).getVisibility());
        assertEquals("Jazz Cafe", text(R.id.tv_radio_name));
    }

    /**
     * A tap on the station playing restarts nothing; offline, a tap stops the player and asks to
     * connect.
     */
    @Test
    public void aTapOnThePlayingStationOrOfflineStartsNothing() {
        screen.play(0);
        // A second tap on the row already playing; the check below shows it queued no new service
        // start.
        Screens.row(screen.activity, FragmentTopChart.class, 0).performClick();
        // peekNextStartedService returns null when no startService call is pending, so the tap did
        // not restart the stream.
        assertNull(shadowOf(screen.app).peekNextStartedService());
        // With no active network the next tap is treated as offline.
        shadowOf((ConnectivityManager) screen.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Screens.row(screen.activity, FragmentTopChart.class, 1).performClick();
        assertEquals(screen.activity.getString(R.string.info_connect_to_play), ShadowToast.getTextOfLatestToast());
        // The bar still names the first station, so the offline tap switched nothing.
        assertEquals("Jazz Cafe", text(R.id.tv_radio_name));
        // The stop is queued for the service; only after deliver hands it over is the player
        // expected to be unprepared.
        screen.deliver();
        assertFalse(manager.isPrepared());
    }

    /**
     * The bar's play/pause, next and previous buttons drive the service.
     */
    @Test
    public void theBarButtonsPauseResumeAndSkip() {
        screen.play(0);
        screen.view(R.id.btn_small_play).performClick();
        // Each click is followed by until because the change arrives asynchronously; the icon
        // check proves the bar redrew from the new state, not only that the manager changed.
        screen.until(() -> !manager.isPlaying() && screen.icon(R.id.btn_small_play) == R.drawable.ic_play_arrow_white_36dp);
        screen.view(R.id.btn_small_play).performClick();
        screen.until(() -> manager.isPlaying() && screen.icon(R.id.btn_small_play) == R.drawable.ic_pause_white_36dp);
        screen.view(R.id.btn_small_next).performClick();
        // Next from Jazz Cafe lands on Rock Highway, the following top-chart row, and previous
        // goes back, so skipping follows the list order.
        screen.until(() -> manager.isPlaying() && text(R.id.tv_radio_name).equals("Rock Highway"));
        screen.view(R.id.btn_small_prev).performClick();
        screen.until(() -> manager.isPlaying() && text(R.id.tv_radio_name).equals("Jazz Cafe"));
    }

    /**
     * The expanded player shows the station and the stream's song, and its play button
     * follows the service's state.
     */
    @Test
    public void theExpandedPlayerFollowsTheService() {
        screen.playAndExpand();
        assertEquals(View.VISIBLE, screen.view(R.id.layout_drag_drop).getVisibility());
        assertEquals("Jazz Cafe", text(R.id.tv_station_name));
        // France is the country the list gives for Jazz Cafe, shown under the station name.
        assertEquals("France", text(R.id.tv_country));
        // the song the stream names (a new one every 10 s)
        screen.until(() -> manager.getPlaybackInfo() != null && text(R.id.tv_meta_title).equals(manager.getPlaybackInfo().title)
                && text(R.id.tv_meta_title).startsWith("Song ") && screen.icon(R.id.fb_play) == R.drawable.ic_pause_white_36dp);
        // fb_play pauses the stream; its icon turns to the play arrow once the pause has reached
        // the view.
        screen.view(R.id.fb_play).performClick();
        screen.until(() -> screen.icon(R.id.fb_play) == R.drawable.ic_play_arrow_white_36dp);
        // sheet gets the close button and the state the sheet must reach, after which the small
        // player bar is shown again.
        screen.sheet(R.id.btn_close, BottomSheetBehavior.STATE_COLLAPSED);
        assertEquals(View.VISIBLE, screen.view(R.id.layout_small_player).getVisibility());
    }

    /**
     * A drag on the expanded player's bar sets the volume; the volume keys step it while
     * the player is expanded and are left to the system when it is not.
     */
    @Test
    public void theVolumeBarAndKeysSetTheVolume() {
        screen.playAndExpand();
        SeekBar bar = screen.view(R.id.seek_bar_volume);
        // The bar's maximum is taken as the stream's maximum volume, so a drag to its right end
        // sets full volume.
        int max = bar.getMax();
        long t = SystemClock.uptimeMillis();
        // A touch at the right edge, centred vertically, moves the thumb to the maximum; both
        // events share time t because only the position matters.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getWidth(), bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, bar.getWidth(), bar.getHeight() / 2f, 0));
        assertEquals(max, volume());
        // Volume up at the maximum leaves it at the maximum, so the key step stops at the top of
        // the range.
        key(KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals(max, volume());
        // One step down lowers both the system volume and the bar's progress by exactly one: a
        // maximum of 15 gives 14 on each.
        key(KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals(max - 1, volume());
        assertEquals(max - 1, bar.getProgress());
        screen.sheet(R.id.btn_close, BottomSheetBehavior.STATE_COLLAPSED);
        // With the sheet collapsed onKeyDown returns false, so the activity does not consume the
        // key.
        assertFalse(screen.activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
    }

    /**
     * A station starred in the top chart is listed in the favourites tab; unstarred
     * there, it goes.
     */
    @Test
    public void aStarredStationIsListedInTheFavoritesTab() {
        // Stars Rock Highway, row 1 of the top chart.
        Screens.row(screen.activity, FragmentTopChart.class, 1).findViewById(R.id.btn_item_favorite).performClick();
        Screens.tab(screen.activity, R.string.title_tab_favorite);
        // The starred station is row 1 of the favourites; the count falling to 1 below shows one
        // other entry sits before it.
        View row = Screens.row(screen.activity, FragmentFavorite.class, 1);
        assertEquals("Rock Highway", ((TextView) row.findViewById(R.id.tv_item_name)).getText().toString());
        row.findViewById(R.id.btn_item_favorite).performClick();
        // The parent is captured from the row now, since the row itself is removed once unstarred.
        RecyclerView favorites = (RecyclerView) row.getParent();
        // The list drops from two entries to one once the unstar reaches its adapter.
        screen.until(() -> favorites.getAdapter().getItemCount() == 1);
        // and the top chart's row shows it unstarred again
        screen.until(() -> shadowOf(((ImageView) Screens.row(screen.activity, FragmentTopChart.class, 1).findViewById(R.id.btn_item_favorite))
                .getDrawable()).getCreatedFromResId() == android.R.drawable.btn_star_big_off);
    }

    /**
     * The drawer's history item lists the stations played.
     */
    @Test
    public void theHistoryListsThePlayedStations() {
        screen.play(0);
        // Plays the first two top-chart stations in turn; the history lists them in the order
        // played.
        screen.play(1);
        Screens.drawer(screen.activity, R.id.action_history);
        assertEquals(Arrays.asList("Jazz Cafe", "Rock Highway"), Screens.names(screen.activity, FragmentHistory.class, 2));
        // Exactly two entries, so each play was recorded once and nothing else was added.
        assertEquals(2, Screens.list(screen.activity, FragmentHistory.class).getAdapter().getItemCount());
    }
}
