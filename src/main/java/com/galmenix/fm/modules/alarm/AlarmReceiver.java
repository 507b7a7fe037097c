package com.galmenix.fm.modules.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.galmenix.fm.R;
import com.galmenix.fm.XRadioSplashActivity;

/**
 * Schedules a one-shot broadcast to itself through AlarmManager. When the broadcast arrives, it
 * launches the splash activity with a "Radio" extra in a fresh task and shows a toast.
 */
public class AlarmReceiver extends BroadcastReceiver {

    public void setAlarm(Context context, long timeInMillis) {

        // The fixed request code and identical intent yield the same PendingIntent on every call,
        // so a later setAlarm replaces the earlier alarm rather than adding one.
        PendingIntent pi = PendingIntent.getBroadcast(context, 666616, new Intent(context, AlarmReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Fires 30,000 ms early: a 07:00:00 pick triggers at 06:59:30. RTC_WAKEUP wakes the device
        // at that wall-clock time.
        am.set(AlarmManager.RTC_WAKEUP, timeInMillis - (1000 * 30), pi);
        Toast.makeText(context, context.getResources().getString(R.string.alarm_set), Toast.LENGTH_SHORT).show();

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent resintent = new Intent(context.getApplicationContext(), XRadioSplashActivity.class);
        resintent.putExtra("Radio", true);
        // NEW_TASK is needed to start an activity from a receiver context; CLEAR_TASK discards the
        // app's existing task first.
        resintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(resintent);
        Toast.makeText(context, context.getResources().getString(R.string.alarm_start), Toast.LENGTH_LONG).show();
    }
}
