/*
 * Keeps the audio effects from EqualizerEffects alive inside a foreground service. Each start
 * command posts an ongoing notification, then copies the shared Equalizer, BassBoost and
 * PresetReverb into static fields. A "STOP" action ends the service, and onDestroy then releases
 * each held effect and clears both its own field and the matching EqualizerEffects slot, so the
 * two places stay in step.
 */
package com.galmenix.fm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.PresetReverb;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.brisania.equalizer.EqualizerEffects;

public class EqualizerService extends Service {

    /**
     * Static, so they are shared by every instance; they are assigned only in onStartCommand and
     * reset to null only in onDestroy.
     */
    private static Equalizer equalizer;
    private static BassBoost bassBoost;
    private static PresetReverb presetReverb;

    /**
     * On API 26 and above a notification must name a channel, so the channel is created or
     * re-registered under the class name first; below that an empty Notification is enough for
     * startForeground.
     */
    private Notification buildNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String NOTIFICATION_CHANNEL_ID = EqualizerService.class.getName();
            String channelName = getString(R.string.eq) + " Service";
            // IMPORTANCE_NONE keeps the service notification silent and out of the way.
            NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_NONE);
            chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(chan);
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
            Notification notification = notificationBuilder.setOngoing(true)
                    .setPriority(NotificationCompat.PRIORITY_MIN)
                    .setCategory(Notification.CATEGORY_SERVICE)
                    .setSmallIcon(R.drawable.ic_equalizer)
                    .setSubText(getString(R.string.eq))
                    .setShowWhen(false)
                    .setTicker(getString(R.string.eq))
                    .build();
            return notification;
        } else {
            return new Notification();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Each effect is released only if held, and EqualizerEffects is cleared too so it no
        // longer points at a released effect.
        if (equalizer != null) {
            equalizer.release();
            equalizer = null;
            EqualizerEffects.setEqualizer(null);
        }

        if (bassBoost != null) {
            bassBoost.release();
            bassBoost = null;
            EqualizerEffects.setBassBoost(null);
        }

        if (presetReverb != null) {
            presetReverb.release();
            presetReverb = null;
            EqualizerEffects.setPresetReverb(null);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Runs before the STOP check, so even a stop request first enters the foreground before
        // leaving it.
        startForeground(1338, buildNotification());

        // Re-read on every start command, so the fields follow whatever EqualizerEffects currently
        // holds.
        equalizer = EqualizerEffects.getEqualizer();
        bassBoost = EqualizerEffects.getBassBoost();
        presetReverb = EqualizerEffects.getPresetReverb();

        String action = intent.getAction();
        // The check is case-insensitive, so "stop" also works; stopSelf leads to onDestroy, which
        // releases the effects just fetched.
        if (null != action && action.equalsIgnoreCase("STOP")) {
            stopForeground(true);
            stopSelf();
        }
        // If the process is killed, the system restarts the service and delivers the last intent
        // again.
        return Service.START_REDELIVER_INTENT;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
