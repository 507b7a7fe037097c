/*
 * Covers setting and cancelling the wake-up alarm from the expanded player's dialog, and what
 * happens when the scheduled alarm fires. Between steps, AlarmPrefs holds the chosen station and
 * the shadow AlarmManager holds the scheduled trigger. tearDown clears the prefs so a stored radio
 * cannot change how the next test's dialog opens. ShadowRealtimeAudioTrack is installed as a
 * shadow so the player can run under Robolectric.
 */
package com.galmenix.fm.modules.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.text.format.DateUtils;
import android.view.View;

import com.galmenix.fm.R;
import com.galmenix.fm.testing.AppLauncher;
import com.galmenix.fm.testing.MultiScreen;
import com.galmenix.fm.testing.PlaybackTestHelper;
import com.galmenix.fm.testing.ShadowRealtimeAudioTrack;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import unnamed.PlaybackManager;

/**
 * The wake-up alarm, set from the expanded player, and its firing. Needs the API server
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowRealtimeAudioTrack.class)
public class AlarmTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AlarmPrefs prefs = new AlarmPrefs(app);
    /**
     * Shadow of the system alarm service, used to read the scheduled alarm and to fire it without
     * waiting.
     */
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    private MultiScreen screen;

    @After
    public void tearDown() {
        prefs.clear();
        if (screen != null)
            screen.close();
    }

    private View alarmDialog() {
        // Taps the expanded player's alarm button and returns the view of the dialog tagged alarm.
        screen.view(R.id.btn_alarm).performClick();
        return screen.dialog("alarm");
    }

    private static void pickTime(View dialog, int hour, int minute) {
        dialog.findViewById(R.id.time_button).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The chosen time reaches the alarm dialog only when the picker's positive button is
        // clicked.
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void anAlarmIsSetForThePlayingStationAndCancelled() {
        screen = new MultiScreen();
        screen.playAndExpand();
        View dialog = alarmDialog();
        // The set-alarm button stays disabled until a time has been chosen.
        assertFalse(dialog.findViewById(R.id.set_alarm_button).isEnabled());
        // a time, then a date (the time stays), then another time (the date stays)
        pickTime(dialog, 6, 45);
        dialog.findViewById(R.id.date_button).performClick();
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        datePicker.updateDate(2031, Calendar.MARCH, 9);
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Calendar picked = Calendar.getInstance();
        picked.set(2031, Calendar.MARCH, 9, 6, 45);
        // The dialog shows the picked date and time as formatted by DateUtils; MultiScreen.text
        // looks up the view that shows this text.
        MultiScreen.text(dialog, DateUtils.formatDateTime(app, picked.getTimeInMillis(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME));
        // Choosing a new time keeps the date already picked, as the year check on the trigger
        // shows.
        pickTime(dialog, 7, 30);
        dialog.findViewById(R.id.set_alarm_button).performClick();
        // without the right to show over other apps: the system's screen, then the snackbar
        Intent ask = shadowOf(screen.activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ask.getAction());
        // A cancelled result shows the no-rights message with a fix-it action. The permission is
        // granted before fix-it is tapped, so the retry succeeds.
        shadowOf(screen.activity).receiveResult(ask, Activity.RESULT_CANCELED, null);
        MultiScreen.text(dialog, screen.activity.getString(R.string.msg_alarm_no_rights));
        ShadowSettings.setCanDrawOverlays(true);
        MultiScreen.text(dialog, screen.activity.getString(R.string.fix_it)).performClick();

        assertEquals("Jazz Cafe", prefs.getRadios().get(0).getName());
        Calendar at = Calendar.getInstance();
        // Adding 30 000 ms keeps the hour and minute checks at 7:30 even if the trigger is
        // scheduled up to 30 seconds before that minute.
        at.setTimeInMillis(alarms.peekNextScheduledAlarm().triggerAtTime + 30000);
        assertEquals(2031, at.get(Calendar.YEAR));
        assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
        assertEquals(app.getString(R.string.alarm_set), ShadowToast.getTextOfLatestToast());

        // opened again, it offers to cancel the stored alarm
        dialog = alarmDialog();
        MultiScreen.text(dialog, "Jazz Cafe");
        MultiScreen.text(dialog, app.getString(R.string.title_cancel)).performClick();
        assertFalse(prefs.hasRadio());
    }

    @Test
    public void theFiringAlarmOpensTheAppAndPlaysTheStation() {
        // Stores a station and schedules a trigger one minute ahead, then fires it through the
        // shadow at once.
        prefs.saveRadio(PlaybackTestHelper.radio(2, "Rock Highway"));
        new AlarmReceiver().setAlarm(app, System.currentTimeMillis() + 60000);
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        // Firing starts the launcher activity with the boolean extra Radio set to true.
        Intent launcher = AppLauncher.started(app);
        assertEquals(app.getString(R.string.alarm_start), ShadowToast.getTextOfLatestToast());
        assertTrue(launcher.getBooleanExtra("Radio", false));
        screen = new MultiScreen(launcher);
        screen.until(() -> PlaybackManager.getInstance().isPlaying());
        assertEquals("Rock Highway", PlaybackManager.getInstance().getCurrentRadio().getName());
        assertFalse(prefs.hasRadio());
        // Reading with a default of true shows the Radio extra was set to false rather than
        // removed, once the stored station started playing and was cleared from the prefs.
        assertFalse(screen.activity.getIntent().getBooleanExtra("Radio", true));
        MultiScreen.text(screen.view(R.id.player_bar), "Rock Highway");
    }
}
