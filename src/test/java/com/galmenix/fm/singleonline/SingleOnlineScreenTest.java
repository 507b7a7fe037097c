package com.galmenix.fm.singleonline;

import static com.galmenix.fm.testing.PlaybackTestHelper.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.TextView;

import com.galmenix.fm.R;
import com.galmenix.fm.XSingleRadioMainActivity;
import com.galmenix.fm.dataMng.DataManager;
import com.galmenix.fm.testing.StreamServiceRunner;
import com.galmenix.fm.testing.AppLauncher;
import com.galmenix.fm.testing.ShadowRealtimeAudioTrack;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import unnamed.PlaybackManager;

/**
 * J12 online: the launcher opens the single-radio screen, which plays the station the API server
 * stand-in gives.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowRealtimeAudioTrack.class)
public class SingleOnlineScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final StreamServiceRunner streams = new StreamServiceRunner();

    @After
    public void tearDown() {
        streams.destroy();
        PlaybackManager.getInstance().release();
        DataManager.getInstance(app).release();
    }

    @Test
    public void playsTheStationFromTheServer() {
        XSingleRadioMainActivity screen = (XSingleRadioMainActivity) AppLauncher.launch().get();
        assertEquals("Jazz Cafe", ((TextView) screen.findViewById(R.id.title_text)).getText().toString());
        assertTrue(idleUntil(() -> {
            streams.deliver();
            return PlaybackManager.getInstance().isPlaying();
        }));
        // the server's one radio, not the bundled six
        assertEquals(1, PlaybackManager.getInstance().getPlaylist().size());
    }
}
