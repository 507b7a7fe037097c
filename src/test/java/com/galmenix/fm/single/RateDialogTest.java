/*
 * Launches the app three times and expects the rating dialog on the third launch only. It then
 * presses the dialog's positive button and checks that the app is marked rated and that two
 * store-page activities were started. The AppRate settings are cleared before the launches. The
 * DataManager and PlaybackManager singletons are released afterwards, since their state outlives a
 * launch.
 */
package com.galmenix.fm.single;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;

import com.galmenix.fm.dataMng.DataManager;
import com.galmenix.fm.testing.AppLauncher;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import unnamed.PlaybackManager;
import unnamed.PreferenceHelper;

@RunWith(RobolectricTestRunner.class)
public class RateDialogTest {

    @After
    public void tearDown() {
        DataManager.getInstance(RuntimeEnvironment.getApplication()).release();
        PlaybackManager.getInstance().release();
    }

    /** The single screen's AppRate dialog, with the code's settings: from the third launch on. */
    @Test
    public void thirdLaunchAsksForARatingAndOpensTheStore() {
        // AppRate keeps its counts through a process-wide singleton
        hotchemi.android.rate.AppRate.with(RuntimeEnvironment.getApplication()).clearSettingsParam();
        Activity single = null;
        for (int launch = 1; launch <= 3; launch++) {
            // single keeps the most recent screen; the started activities read at the end are
            // queued on it.
            single = AppLauncher.launch().get();
            shadowOf(Looper.getMainLooper()).idle();
            // Launches 1 and 2 must leave no dialog and launch 3 must show one. This relies on no
            // other dialog appearing on the earlier launches.
            assertEquals(launch == 3, ShadowDialog.getLatestDialog() != null);
        }
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the click's queued work before the rated flag is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PreferenceHelper.isRated(single));
        // AppRate opens the store page, and so does the code's listener
        for (int i = 0; i < 2; i++)
            assertEquals("https://play.google.com/store/apps/details?id=com.galmenix.fm", shadowOf(single).getNextStartedActivity().getDataString());
    }
}
