/*
 * Starts YPYStreamService directly through a ServiceController, sends it the intents the screens
 * send, and waits for the player broadcasts it emits. setUp registers a receiver that records each
 * broadcast's KEY_ACTION value in actions, and await polls that list until an action has been seen
 * a given number of times. play primes the PlaybackManager singleton before each play command.
 * tearDown destroys the service and releases the manager, so no playback state carries into the
 * next test.
 */
package com.galmenix.fm.stream.service;

import static com.galmenix.fm.testing.PlaybackTestHelper.idleUntil;
import static com.galmenix.fm.testing.PlaybackTestHelper.radio;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.galmenix.fm.model.ListenedRadio;
import com.galmenix.fm.model.RadioModel;
import com.galmenix.fm.modules.repository.ListenedRadioStorage;
import com.galmenix.fm.testing.ShadowRealtimeAudioTrack;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import unnamed.PlaybackManager;
import unnamed.PreferenceHelper;

/**
 * The service's own branches, driven by its commands as the screens send them: a failing stream, a
 * lost connection, the sleep timer and the stream's song titles (the player tests drive the rest).
 * Needs the API server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowRealtimeAudioTrack.class)
public class YPYStreamServiceTest {
    /**
     * Bare action suffixes: intents sent get the package name in front, while the recorded
     * KEY_ACTION values are compared against these same suffixes.
     */
    private static final String PLAY = ".action.ACTION_PLAY";
    private static final String TOGGLE = ".action.ACTION_TOGGLE_PLAYBACK";
    private static final String STOP = ".action.ACTION_STOP";

    private final Context context = RuntimeEnvironment.getApplication();
    private final PlaybackManager manager = PlaybackManager.getInstance();
    /**
     * Kept in arrival order with repeats, so await can count how many times an action occurred.
     */
    private final List<String> actions = new ArrayList<>();
    private final RadioModel jazz = radio(1, "Jazz Cafe");
    private final RadioModel rock = radio(2, "Rock Highway");
    private ServiceController<YPYStreamService> controller;

    @Before
    public void setUp() {
        // Listens only for the package-prefixed player broadcast; RECEIVER_NOT_EXPORTED limits it
        // to broadcasts from within the app.
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                actions.add(intent.getStringExtra("KEY_ACTION"));
            }
        }, new IntentFilter(context.getPackageName() + ".action.ACTION_BROADCAST_PLAYER"), Context.RECEIVER_NOT_EXPORTED);
    }

    @After
    public void tearDown() {
        if (controller != null)
            controller.destroy();
        manager.release();
    }

    /**
     * As the multi-radio screen starts a radio: the playlist, the radio, then ACTION_PLAY.
     */
    private void play(RadioModel radio, RadioModel... playlist) {
        // Copied into a new ArrayList, so the manager gets a resizable list rather than the
        // fixed-size Arrays.asList view.
        manager.setPlaylist(new ArrayList<>(Arrays.asList(playlist)));
        manager.selectRadio(radio);
        send(PLAY);
    }

    private void send(String action) {
        Intent intent = new Intent(context, YPYStreamService.class).setAction(context.getPackageName() + action);
        // The first command creates the service; later ones reuse the controller, so every command
        // reaches one service instance.
        if (controller == null)
            controller = Robolectric.buildService(YPYStreamService.class, intent).create();
        // Each call delivers the command with flags 0 and start id 1.
        controller.withIntent(intent).startCommand(0, 1);
    }

    private boolean await(String action, int count) {
        // Returns false if idleUntil gives up before the count is reached; the tests assert the
        // result.
        return idleUntil(() -> Collections.frequency(actions, action) >= count);
    }

    @Test
    public void aStreamThatFailsReportsAnError() {
        // Id 999 is expected to have no stream, so preparing fails, ACTION_ERROR is broadcast and
        // the service stops itself.
        RadioModel missing = radio(999, "Nowhere");
        play(missing, missing);
        assertTrue(await(".action.ACTION_ERROR", 1));
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }

    @Test
    public void theSleepTimerStopsPlaybackWhenItRunsOut() {
        play(jazz, jazz, rock);
        assertTrue(await(PLAY, 1));
        PreferenceHelper.setSleepTimer(context, 1);
        // Setting a timer must make the manager report that the sleep mode needs an update before
        // the command is sent.
        assertTrue(manager.shouldUpdateSleepMode());
        send(".action.ACTION_UPDATE_SLEEP_MODE");
        // The main looper is idled past the timer's end, so the countdown runs out within the
        // test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(actions.contains(".action.ACTION_UPDATE_SLEEP_MODE"));
        // Running out must broadcast STOP, and the service stops itself.
        assertTrue(actions.contains(STOP));
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }

    @Test
    public void aLostConnectionPausesUntilToggled() {
        play(jazz, jazz, rock);
        assertTrue(await(PLAY, 1));
        // The lost connection arrives as a command; the service echoes it as a broadcast and
        // leaves playback paused.
        send(".action.ACTION_CONNECTION_LOST");
        assertTrue(await(".action.ACTION_CONNECTION_LOST", 1));
        assertFalse(manager.isPlaying());
        send(TOGGLE);
        // A toggle resumes playback, giving a second PLAY broadcast.
        assertTrue(await(PLAY, 2));
    }

    @Test
    public void aNewSongLandsInTheListenedLog() {
        // A radio no other test plays, as the log outlives a test.
        RadioModel tokyo = radio(3, "Tokyo Pop Wave");
        play(tokyo, tokyo);
        assertTrue(await(".action.ACTION_UPDATE_INFO", 1));
        // The stream's metadata line is the radio name with the artist, a dash, then the song; the
        // manager splits it into artist "Tokyo Pop Wave Artist 1" and title "Song 1".
        assertEquals("Tokyo Pop Wave Artist 1 - Song 1", tokyo.getMetaData());
        assertEquals("Tokyo Pop Wave Artist 1", manager.getPlaybackInfo().artist);
        assertEquals("Song 1", manager.getPlaybackInfo().title);
        ArrayList<ListenedRadio> listened = ListenedRadioStorage.from(context).getListened();
        // Only the newest entry is read, as the log may hold songs from earlier tests.
        ListenedRadio last = listened.get(listened.size() - 1);
        assertEquals("Tokyo Pop Wave", last.getRadioName());
        assertEquals("Song 1", last.getName());
    }
}
