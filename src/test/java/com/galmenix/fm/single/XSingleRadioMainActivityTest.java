/*
 * Drives the single-radio screen through its views, menu and dialogs, as opened by AppLauncher. It
 * checks playback start and stop, the sleep timer, the offline prompt, every toolbar menu target,
 * the volume bar and keys, sharing and the station's social links. launch stores the screen in a
 * field that the view, text, imageOf and menu helpers read, so each test calls it first.
 * ServiceRunner runs the services the screen starts, and its until waits for a condition. tearDown
 * destroys those services and then releases PlaybackManager and DataManager, so each test begins
 * with fresh singletons.
 */
package com.galmenix.fm.single;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.galmenix.fm.R;
import com.galmenix.fm.XRadioShowUrlActivity;
import com.galmenix.fm.XRadioUpgradePremiumActivity;
import com.galmenix.fm.XSingleRadioMainActivity;
import com.galmenix.fm.dataMng.DataManager;
import com.galmenix.fm.testing.AppLauncher;
import com.galmenix.fm.testing.ServiceRunner;
import com.galmenix.fm.testing.ShadowRealtimeAudioTrack;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import unnamed.PlaybackManager;
import unnamed.PreferenceHelper;

/**
 * The single-radio screen as the launcher opens it with a single-radio
 * ui.json (src/test/modes/single). Playing needs the API server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowRealtimeAudioTrack.class)
public class XSingleRadioMainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Runs the services the screen starts; until polls a condition and destroy ends the services
     * in tearDown.
     */
    private final ServiceRunner services = new ServiceRunner();
    /**
     * Assigned by launch; every view helper below reads it, so none may be called before launch.
     */
    private XSingleRadioMainActivity screen;

    @After
    public void tearDown() {
        services.destroy();
        PlaybackManager.getInstance().release();
        DataManager.getInstance(app).release();
    }

    private XSingleRadioMainActivity launch() {
        return screen = (XSingleRadioMainActivity) AppLauncher.launch().get();
    }

    private <V extends View> V view(int id) {
        return screen.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private int imageOf(int id) {
        // getCreatedFromResId gives the resource id the drawable was loaded from, so icons compare
        // directly with R.drawable ids.
        return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * A finger put down at (x, y) in the view, moved there and lifted.
     */
    private static void touch(View v, float x, float y) {
        // One timestamp serves as both down time and event time for all three events; the meta
        // state is 0.
        long t = SystemClock.uptimeMillis();
        // Each event goes straight to the view at the same point, so its touch handling sees a
        // press, a drag and a lift all at (x, y).
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP})
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    /**
     * The toolbar's menu, as a user opens it.
     */
    private Menu menu() {
        // Taken from the toolbar, so items are triggered as the user would trigger them, through
        // performIdentifierAction.
        return ((Toolbar) view(R.id.toolbar)).getMenu();
    }

    private Intent nextActivity(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // A chooser intent carries the real intent in EXTRA_INTENT, which is returned in its
        // place; any other intent comes back unchanged. An activity must already have been
        // started, since the intent is dereferenced at once.
        return Intent.ACTION_CHOOSER.equals(intent.getAction()) ? intent.getParcelableExtra(Intent.EXTRA_INTENT) : intent;
    }

    @Test
    public void playsTheStationAtOnceShowsItsStateAndStopsOnLeave() {
        launch();
        // The title and tags come from the station in the single-radio configuration.
        assertEquals("Jazz Cafe", text(R.id.title_text));
        assertEquals("jazz, smooth", text(R.id.tags_text));
        // ui_player 1 draws a square cover
        assertEquals(R.drawable.ic_big_rect_img_default, imageOf(R.id.cover_image));

        // While the stream prepares, the loading indicator shows; then the play button turns to
        // pause.
        services.until(() -> view(R.id.loading_indicator).getVisibility() == View.VISIBLE);
        services.until(() -> imageOf(R.id.fb_play) == R.drawable.ic_pause_white_36dp);
        // the song playing, from the stream's metadata
        services.until(() -> text(R.id.tags_text).startsWith("Jazz Cafe Artist"));
        // Once metadata arrives, the title view holds the song and the tags view holds the radio
        // name with the artist.
        assertTrue(text(R.id.title_text).startsWith("Song "));

        // a 30 minute sleep timer (a touch right of the arc's centre) counts down on the screen
        menu().performIdentifierAction(R.id.action_sleep_mode, 0);
        // The arc is looked up in the latest dialog, which is the one the sleep action just
        // opened.
        View arc = ShadowDialog.getLatestDialog().findViewById(R.id.seek_sleep);
        touch(arc, arc.getWidth() / 2f + 10, arc.getHeight() / 2f);
        // A countdown shown as 29: proves the 30-minute timer has started and ticked.
        services.until(() -> text(R.id.elapsed_text).startsWith("29:"));
        assertEquals(View.VISIBLE, view(R.id.elapsed_text).getVisibility());

        // Pressing the button while playing pauses playback, so its icon returns to the play
        // arrow.
        view(R.id.fb_play).performClick();
        services.until(() -> imageOf(R.id.fb_play) == R.drawable.ic_play_arrow_white_36dp);

        // Back finishes the screen; the manager stops being prepared only after the services have
        // handled the stop.
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        services.until(() -> !PlaybackManager.getInstance().isPrepared());
    }

    @Test
    public void withoutANetworkItAsksToConnectInsteadOfPlaying() {
        // Offline before launch: the screen must show the connect prompt and start no service.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        launch();
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(app.getString(R.string.info_connect_to_play), message.getText().toString());
        // A null next service shows that nothing was started to play.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void eachMenuItemReachesItsTarget() {
        launch();
        Menu menu = menu();
        // These five items must be hidden in this configuration.
        for (int id : new int[]{R.id.action_search, R.id.action_facebook, R.id.action_insta, R.id.action_twitter, R.id.action_setting_ads})
            assertFalse(menu.findItem(id).isVisible());

        // Rate marks the app as rated at once.
        menu.performIdentifierAction(R.id.action_rate_me, 0);
        assertTrue(PreferenceHelper.isRated(screen));
        menu.performIdentifierAction(R.id.action_share, 0);
        // The share text must include the app's store link.
        assertTrue(nextActivity(screen).getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.galmenix.fm"));
        menu.performIdentifierAction(R.id.action_contact_us, 0);
        // Contact opens a bare mailto: with no address in its data.
        assertEquals("mailto:", nextActivity(screen).getDataString());
        // pages and urls are parallel arrays: item i must open the URL screen with urls[i] under
        // KEY_SHOW_URL.
        int[] pages = {R.id.action_website, R.id.action_term_of_use, R.id.action_privacy_policy};
        String[] urls = {"https://station.example/", "https://station.example/term_of_use.html", "https://station.example/privacy_policy.html"};
        for (int i = 0; i < pages.length; i++) {
            menu.performIdentifierAction(pages[i], 0);
            Intent page = nextActivity(screen);
            assertEquals(XRadioShowUrlActivity.class.getName(), page.getComponent().getClassName());
            assertEquals(urls[i], page.getStringExtra("KEY_SHOW_URL"));
        }
        // not premium: the upgrade screen
        menu.performIdentifierAction(R.id.action_upgrade_premium, 0);
        assertEquals(XRadioUpgradePremiumActivity.class.getName(), nextActivity(screen).getComponent().getClassName());
    }

    @Test
    public void theVolumeBarSetsTheMusicVolume() {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // max is the top music volume the audio manager reports, whatever its value.
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Set to 5 before launch, so the bar's starting progress of 5 shows that it mirrors the
        // stream volume.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        launch();
        SeekBar bar = view(R.id.volume_seek_bar);
        assertEquals(5, bar.getProgress());
        // A touch at the bar's last pixel drives it to its end, which must set the volume to max.
        touch(bar, bar.getWidth() - 1, bar.getHeight() / 2f);
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // a volume key moves the bar, and stops at the ends
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        // Volume up at max leaves the volume at max.
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        // Volume down from max moves one step, to max - 1, in both the stream and the bar.
        assertEquals(max - 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(max - 1, bar.getProgress());
    }

    @Test
    public void sharesTheStation() {
        launch();
        view(R.id.btn_share).performClick();
        String text = nextActivity(screen).getStringExtra(Intent.EXTRA_TEXT);
        // The text's first line is the station name followed by its stream address; the assertion
        // message is the text itself.
        assertTrue(text, text.startsWith("Jazz Cafe http://127.0.0.1:8765/stream/1.wav\n"));
        assertTrue(text, text.endsWith("details?id=com.galmenix.fm"));
    }

    @Test
    public void showsAndOpensOnlyTheLinksTheStationHas() {
        launch();
        // The station has only Facebook and website links, so the Twitter and Instagram rows are
        // GONE.
        assertEquals(View.VISIBLE, view(R.id.facebook_link).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.website_link).getVisibility());
        assertEquals(View.GONE, view(R.id.twitter_link).getVisibility());
        assertEquals(View.GONE, view(R.id.instagram_link).getVisibility());

        view(R.id.btn_facebook).performClick();
        Intent page = nextActivity(screen);
        assertEquals(XRadioShowUrlActivity.class.getName(), page.getComponent().getClassName());
        // The URL screen is headed with the station's name.
        assertEquals("Jazz Cafe", page.getStringExtra("KEY_HEADER"));
        assertEquals("https://facebook.com/x", page.getStringExtra("KEY_SHOW_URL"));
        view(R.id.btn_website).performClick();
        assertEquals("https://example.org", nextActivity(screen).getStringExtra("KEY_SHOW_URL"));
    }
}
