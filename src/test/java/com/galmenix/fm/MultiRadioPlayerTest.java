package com.galmenix.fm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.SeekBar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galmenix.fm.dataMng.DataManager;
import com.galmenix.fm.fragment.FragmentFavorite;
import com.galmenix.fm.fragment.FragmentHistory;
import com.galmenix.fm.fragment.FragmentTopChart;
import com.galmenix.fm.testing.StreamServiceRunner;
import com.galmenix.fm.testing.AppLauncher;
import com.galmenix.fm.testing.PlaybackTestHelper;
import com.galmenix.fm.testing.ShadowRealtimeAudioTrack;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import unnamed.PlaybackManager;

/**
 * The multi-radio screen's player: a station tapped in a list plays through the stream service
 * (started as the system would start it), the player bar and the expanded player follow it.
 * Needs the API server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowRealtimeAudioTrack.class)
public class MultiRadioPlayerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final PlaybackManager manager = PlaybackManager.getInstance();
    private ActivityController<?> controller;
    private XMultiRadioMainActivity activity;
    private final StreamServiceRunner streams = new StreamServiceRunner();

    @Before
    public void setUp() {
        controller = AppLauncher.launch();
        activity = (XMultiRadioMainActivity) controller.get();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        deliver();
        streams.destroy();
        manager.release();
        DataManager.getInstance(app).release();
    }

    /**
     * Hands each command the app started to the stream service, as the system would.
     */
    private void deliver() {
        streams.deliver();
    }

    private void until(BooleanSupplier done) {
        assertTrue(PlaybackTestHelper.idleUntil(() -> {
            deliver();
            return done.getAsBoolean();
        }));
    }

    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    private int icon(int id) {
        return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /**
     * The list of the first fragment of that class in the activity.
     */
    private RecyclerView list(Class<? extends Fragment> cls) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (cls.isInstance(f))
                return f.requireView().findViewById(R.id.recycler_view);
        throw new AssertionError(cls);
    }

    /**
     * The row of a list that shows name, once it does.
     */
    private View row(RecyclerView list, String name) {
        View[] row = new View[1];
        until(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView tv = list.getChildAt(i).findViewById(R.id.tv_item_name);
                if (tv != null && name.equals(tv.getText().toString())) {
                    row[0] = list.getChildAt(i);
                    return true;
                }
            }
            return false;
        });
        return row[0];
    }

    private void play(String name) {
        row(list(FragmentTopChart.class), name).performClick();
        until(() -> manager.isPlaying() && icon(R.id.btn_small_play) == R.drawable.ic_pause_white_36dp);
    }

    /**
     * Taps the view, then waits for the player sheet to settle in state.
     */
    private void tapForSheet(int id, int state) {
        view(id).performClick();
        until(() -> BottomSheetBehavior.from(view(R.id.player_bar)).getState() == state);
    }

    private int volume() {
        return ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    private void key(int code) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    /**
     * J14: the tapped station plays through the service and the bar shows it.
     */
    @Test
    public void aTappedStationPlaysAndTheBarShowsIt() {
        play("Jazz Cafe");
        assertEquals("Jazz Cafe", manager.getCurrentRadio().getName());
        assertEquals(View.VISIBLE, view(R.id.player_bar).getVisibility());
        assertEquals("Jazz Cafe", text(R.id.tv_radio_name));
    }

    /**
     * A tap on the station playing restarts nothing; offline, a tap stops the player and asks to
     * connect.
     */
    @Test
    public void aTapOnThePlayingStationOrOfflineStartsNothing() {
        play("Jazz Cafe");
        row(list(FragmentTopChart.class), "Jazz Cafe").performClick();
        assertNull(shadowOf(app).peekNextStartedService());
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        row(list(FragmentTopChart.class), "Rock Highway").performClick();
        assertEquals(activity.getString(R.string.info_connect_to_play), ShadowToast.getTextOfLatestToast());
        assertEquals("Jazz Cafe", text(R.id.tv_radio_name));
        deliver();
        assertFalse(manager.isPrepared());
    }

    /**
     * J15: the bar's play/pause, next and previous buttons drive the service.
     */
    @Test
    public void theBarButtonsPauseResumeAndSkip() {
        play("Jazz Cafe");
        view(R.id.btn_small_play).performClick();
        until(() -> !manager.isPlaying() && icon(R.id.btn_small_play) == R.drawable.ic_play_arrow_white_36dp);
        view(R.id.btn_small_play).performClick();
        until(() -> manager.isPlaying() && icon(R.id.btn_small_play) == R.drawable.ic_pause_white_36dp);
        view(R.id.btn_small_next).performClick();
        until(() -> manager.isPlaying() && text(R.id.tv_radio_name).equals("Rock Highway"));
        view(R.id.btn_small_prev).performClick();
        until(() -> manager.isPlaying() && text(R.id.tv_radio_name).equals("Jazz Cafe"));
    }

    /**
     * J17: the expanded player shows the station and the stream's song, and its play button
     * follows the service's state.
     */
    @Test
    public void theExpandedPlayerFollowsTheService() {
        play("Jazz Cafe");
        tapForSheet(R.id.layout_small_player, BottomSheetBehavior.STATE_EXPANDED);
        assertEquals(View.VISIBLE, view(R.id.layout_drag_drop).getVisibility());
        assertEquals("Jazz Cafe", text(R.id.tv_station_name));
        assertEquals("France", text(R.id.tv_country));
        // the song the stream names (a new one every 10 s)
        until(() -> manager.getPlaybackInfo() != null && text(R.id.tv_meta_title).equals(manager.getPlaybackInfo().title)
                && text(R.id.tv_meta_title).startsWith("Song ") && icon(R.id.fb_play) == R.drawable.ic_pause_white_36dp);
        view(R.id.fb_play).performClick();
        until(() -> icon(R.id.fb_play) == R.drawable.ic_play_arrow_white_36dp);
        tapForSheet(R.id.btn_close, BottomSheetBehavior.STATE_COLLAPSED);
        assertEquals(View.VISIBLE, view(R.id.layout_small_player).getVisibility());
    }

    /**
     * J18: a drag on the expanded player's bar sets the volume; the volume keys step it while
     * the player is expanded and are left to the system when it is not.
     */
    @Test
    public void theVolumeBarAndKeysSetTheVolume() {
        play("Jazz Cafe");
        tapForSheet(R.id.layout_small_player, BottomSheetBehavior.STATE_EXPANDED);
        SeekBar bar = view(R.id.seek_bar_volume);
        int max = bar.getMax();
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getWidth(), bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, bar.getWidth(), bar.getHeight() / 2f, 0));
        assertEquals(max, volume());
        key(KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals(max, volume());
        key(KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals(max - 1, volume());
        assertEquals(max - 1, bar.getProgress());
        tapForSheet(R.id.btn_close, BottomSheetBehavior.STATE_COLLAPSED);
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
    }

    /**
     * J33/J34: a station starred in the top chart is listed in the favourites tab; unstarred
     * there, it goes.
     */
    @Test
    public void aStarredStationIsListedInTheFavoritesTab() {
        RecyclerView chart = list(FragmentTopChart.class);
        row(chart, "Rock Highway").findViewById(R.id.btn_item_favorite).performClick();
        TabLayout tabs = view(R.id.tab_layout);
        for (int i = 0; i < tabs.getTabCount(); i++)
            if (activity.getString(R.string.title_tab_favorite).equals(tabs.getTabAt(i).getText()))
                tabs.getTabAt(i).select();
        RecyclerView favorites = list(FragmentFavorite.class);
        row(favorites, "Rock Highway").findViewById(R.id.btn_item_favorite).performClick();
        until(() -> favorites.getAdapter().getItemCount() == 1);
        // and the top chart's row shows it unstarred again
        until(() -> shadowOf(((ImageView) row(chart, "Rock Highway").findViewById(R.id.btn_item_favorite)).getDrawable())
                .getCreatedFromResId() == android.R.drawable.btn_star_big_off);
    }

    /**
     * J38: the drawer's history item lists the stations played.
     */
    @Test
    public void theHistoryListsThePlayedStations() {
        play("Jazz Cafe");
        play("Rock Highway");
        NavigationView nav = view(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.action_history, 0);
        until(() -> activity.getSupportFragmentManager().findFragmentByTag("history") != null);
        RecyclerView history = list(FragmentHistory.class);
        row(history, "Jazz Cafe");
        row(history, "Rock Highway");
        assertEquals(2, history.getAdapter().getItemCount());
    }
}
