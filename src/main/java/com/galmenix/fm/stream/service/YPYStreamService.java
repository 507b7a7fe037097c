/*
 * Plays internet radio streams in a foreground service driven by start intents. onStartCommand
 * strips the package prefix from the action and passes it to play, togglePlayback, skip, stop or
 * the sleep timer. play reads the current radio from PlaybackManager and feeds its URL to one
 * reused ExoPlayer through StreamDataSource. The player's callbacks keep PlaybackManager's flags
 * in step through updateState, broadcast each change and refresh the foreground notification,
 * whose buttons send the same start intents back. ICY titles found in the stream become artist and
 * title, go into the listened history and are broadcast. The player, the loading flag and the
 * sleep deadline are the shared state, and every way out runs through releasePlayer.
 */
package com.galmenix.fm.stream.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.format.DateFormat;

import androidx.core.app.NotificationCompat;

import com.galmenix.fm.R;
import com.galmenix.fm.dataMng.DataManager;
import com.galmenix.fm.model.ListenedRadio;
import com.galmenix.fm.model.RadioModel;
import com.galmenix.fm.modules.repository.ListenedRadioStorage;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.icy.IcyInfo;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import unnamed.PlaybackManager;
import unnamed.PlaybackState;
import unnamed.PreferenceHelper;

/**
 * Foreground service that plays PlaybackManager's current radio. Commands come as intents whose
 * action is the package name plus a suffix such as ".action.ACTION_PLAY", with no extras. Every
 * change goes back to the screens as the ACTION_BROADCAST_PLAYER broadcast, with the suffix under
 * "KEY_ACTION" and a long under "value" (a String for the cover art).
 */
public class YPYStreamService extends Service implements Player.Listener {

    /**
     * The equalizer's session, so that its effects reach the stream.
     */
    public static final int AUDIO_SESSION_ID = 858585;
    /**
     * Differs from EqualizerService's 1338.
     */
    private static final int NOTIFICATION_ID = 1339;

    /**
     * Main-looper handler that only carries the sleep ticks; removing sleepTicker from it cancels
     * the pending tick.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One Runnable instance, so removeCallbacks(sleepTicker) finds and cancels exactly the tick
     * that postDelayed queued.
     */
    private final Runnable sleepTicker = this::tickSleepTimer;
    /**
     * Built on the first play and reused for later radios; null before that and after
     * releasePlayer, which updateState and updateNotification read as stopped.
     */
    private SimpleExoPlayer player;
    /**
     * True from a radio's start until it first gets ready.
     */
    private boolean loading;
    /**
     * SystemClock.elapsedRealtime() at which the sleep timer runs out, 0 when it is off.
     */
    private long sleepEndTime;

    /**
     * Every command is handled at once and the service asks not to be restarted
     * (START_NOT_STICKY); a null intent or an action without this package's prefix does nothing.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent != null ? intent.getAction() : null;
        if (action == null || !action.startsWith(getPackageName()))
            return START_NOT_STICKY;
        // For a package name p, the action p + ".action.ACTION_NEXT" leaves ".action.ACTION_NEXT"
        // here; suffixes not listed fall through and are ignored.
        switch (action.substring(getPackageName().length())) {
            case ".action.ACTION_PLAY":
                play();
                break;
            case ".action.ACTION_TOGGLE_PLAYBACK":
                togglePlayback();
                break;
            case ".action.ACTION_NEXT":
                skip(1);
                break;
            case ".action.ACTION_PREVIOUS":
                skip(-1);
                break;
            case ".action.ACTION_STOP":
                stop(".action.ACTION_STOP");
                break;
            case ".action.ACTION_CONNECTION_LOST":
                // The radio stays current: ACTION_TOGGLE_PLAYBACK loads it again.
                if (player != null)
                    player.stop();
                sendPlayerBroadcast(".action.ACTION_CONNECTION_LOST", -1);
                break;
            case ".action.ACTION_UPDATE_SLEEP_MODE":
                // The minutes come from preferences; 15 sets the deadline to now + 900000 ms,
                // while 0 or less turns the timer off (sleepEndTime 0).
                int minutes = PreferenceHelper.getSleepTimer(this);
                sleepEndTime = minutes > 0 ? SystemClock.elapsedRealtime() + minutes * 60000L : 0;
                // Any queued tick is dropped first so two tick chains never run at once; the
                // direct call then broadcasts the new time left, 0 when off, and queues a tick
                // only when time is left.
                handler.removeCallbacks(sleepTicker);
                tickSleepTimer();
                break;
        }
        return START_NOT_STICKY;
    }

    /**
     * Starts the current radio from scratch; with no radio or an empty link the service ends with
     * ACTION_ERROR instead.
     */
    private void play() {
        RadioModel radio = PlaybackManager.getInstance().getCurrentRadio();
        String url = radio != null ? radio.getLinkToPlay(this) : null;
        if (TextUtils.isEmpty(url)) {
            stop(".action.ACTION_ERROR");
            return;
        }
        // The previous song's text and info are cleared before loading, so screens and the
        // notification don't show it for the new radio.
        radio.setMetaData(null);
        PlaybackManager.getInstance().setPlaybackInfo(null);
        sendPlayerBroadcast(".action.ACTION_RESET_INFO", -1);
        sendPlayerBroadcast(".action.ACTION_LOADING", -1);
        // The player is built once, with the equalizer's session id and this service as listener;
        // later calls only swap the media source.
        if (player == null) {
            player = new SimpleExoPlayer.Builder(this).setWakeMode(C.WAKE_MODE_NETWORK).build();
            player.setAudioSessionId(AUDIO_SESSION_ID);
            player.addListener(this);
        }
        // Set before prepare so that buffering during the first load is not broadcast as
        // ACTION_BUFFERING; onPlaybackStateChanged clears it at STATE_READY.
        loading = true;
        // Each open of the stream gets a fresh StreamDataSource, whose case-blind headers let the
        // ICY metadata interval be found.
        player.setMediaSource(new ProgressiveMediaSource.Factory(StreamDataSource::new,
                new DefaultExtractorsFactory()).createMediaSource(MediaItem.fromUri(url)));
        player.prepare();
        player.play();
        updateState();
        // Comes after the player exists, since updateNotification returns early without one; it is
        // also what puts the service in the foreground.
        updateNotification();
    }

    /**
     * playWhenReady true means playing or waiting to play, so it pauses; a paused but loaded
     * stream just resumes without reloading.
     */
    private void togglePlayback() {
        // A stopped, ended or lost stream is loaded again.
        if (player == null || player.getPlaybackState() == Player.STATE_IDLE || player.getPlaybackState() == Player.STATE_ENDED)
            play();
        else if (player.getPlayWhenReady())
            player.pause();
        else
            player.play();
    }

    /**
     * Plays the radio step places away in the playlist, wrapping around at both ends.
     */
    private void skip(int step) {
        PlaybackManager manager = PlaybackManager.getInstance();
        ArrayList<RadioModel> playlist = manager.getPlaylist();
        // With no playlist the command is ignored and the current radio keeps playing.
        if (playlist == null || playlist.isEmpty())
            return;
        int size = playlist.size();
        // Adding size before the second modulo keeps negative sums in range: with 5 radios, index
        // 0 and step -1 give (-1 % 5 + 5) % 5 = 4, the last; index 4 and step 1 give 5 % 5 = 0.
        int index = playlist.indexOf(manager.getCurrentRadio()) + step;
        manager.selectRadio(playlist.get((index % size + size) % size));
        play();
    }

    /**
     * Ends playback and the service, and tells the screens with action (STOP or ERROR).
     */
    private void stop(String action) {
        // The player goes first so updateState already reports stopped when the broadcast arrives;
        // stopForeground(true) also removes the notification.
        releasePlayer();
        PlaybackManager.getInstance().release();
        sendPlayerBroadcast(action, -1);
        stopForeground(true);
        stopSelf();
    }

    private void releasePlayer() {
        // Releasing also cancels the sleep timer, so every stop, and the service's end, turns it
        // off.
        handler.removeCallbacks(sleepTicker);
        sleepEndTime = 0;
        if (player != null) {
            player.release();
            player = null;
        }
        updateState();
    }

    private void updateState() {
        // PlaybackManager gets three flags: a player exists, it is still on its first load, and it
        // is playing; without a player all three are false.
        PlaybackManager.getInstance().setState(player != null, player != null && loading,
                player != null && player.isPlaying());
    }

    /**
     * Broadcasts the time left about every second, and stops playback when it runs out.
     */
    private void tickSleepTimer() {
        // left is 0 when the timer is off, so the broadcast below tells screens it is off and no
        // tick is queued.
        long left = sleepEndTime > 0 ? sleepEndTime - SystemClock.elapsedRealtime() : 0;
        // Example: deadline at T+3000; a tick at T+2500 broadcasts 500 and queues one for T+3500,
        // where left is -500 and playback stops.
        if (sleepEndTime > 0 && left <= 0) {
            stop(".action.ACTION_STOP");
            return;
        }
        sendPlayerBroadcast(".action.ACTION_UPDATE_SLEEP_MODE", left);
        if (left > 0)
            handler.postDelayed(sleepTicker, 1000);
    }

    private Intent playerIntent(String key) {
        // setPackage limits the broadcast to this app's own receivers.
        return new Intent(getPackageName() + ".action.ACTION_BROADCAST_PLAYER")
                .setPackage(getPackageName())
                .putExtra("KEY_ACTION", key);
    }

    private void sendPlayerBroadcast(String key, long value) {
        // value is always a long here; the cover art goes as a String through playerIntent
        // directly.
        sendBroadcast(playerIntent(key).putExtra("value", value));
    }

    @Override
    public void onPlaybackStateChanged(int state) {
        // READY ends the first load; later BUFFERING reports the buffered percentage (0 to 100),
        // while buffering during the first load stays silent because ACTION_LOADING already covers
        // it.
        if (state == Player.STATE_READY) {
            loading = false;
            sendPlayerBroadcast(".action.ACTION_DIMINISH_LOADING", -1);
        } else if (state == Player.STATE_BUFFERING && !loading) {
            sendPlayerBroadcast(".action.ACTION_BUFFERING", player.getBufferedPercentage());
        } else if (state == Player.STATE_ENDED) {
            sendPlayerBroadcast(".action.ACTION_COMPLETE", -1);
        }
        // The state flags follow every change, the idle state after player.stop() included.
        updateState();
    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
        updateState();
        // Only the start of playing is broadcast here; pauses are sent from
        // onPlayWhenReadyChanged, so buffering stalls don't reach screens as pauses.
        if (isPlaying)
            sendPlayerBroadcast(".action.ACTION_PLAY", -1);
    }

    @Override
    public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
        if (!playWhenReady)
            sendPlayerBroadcast(".action.ACTION_PAUSE", -1);
        // The notification's play/pause button follows playWhenReady, so it is rebuilt on every
        // change.
        updateNotification();
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // Any player error ends playback and the service, just as an empty link does.
        stop(".action.ACTION_ERROR");
    }

    /**
     * The stream's ICY metadata: StreamTitle 'Artist - Title', repeated while the song plays.
     */
    @Override
    public void onMetadata(Metadata metadata) {
        for (int i = 0; i < metadata.length(); i++) {
            // Every IcyInfo entry with a non-empty title is passed on; repeats are dropped in
            // onSongChanged.
            if (metadata.get(i) instanceof IcyInfo && !TextUtils.isEmpty(((IcyInfo) metadata.get(i)).title))
                onSongChanged(((IcyInfo) metadata.get(i)).title);
        }
    }

    private void onSongChanged(String streamTitle) {
        RadioModel radio = PlaybackManager.getInstance().getCurrentRadio();
        // A repeated title matches the stored metadata and stops here, so one song is added to the
        // history only once in a row.
        if (radio == null || streamTitle.equals(radio.getMetaData()))
            return;
        radio.setMetaData(streamTitle);
        // Without " - " the whole text is the title.
        int dash = streamTitle.indexOf(" - ");
        PlaybackState.PlaybackInfo info = new PlaybackState.PlaybackInfo();
        info.artist = dash > 0 ? streamTitle.substring(0, dash).trim() : "";
        info.title = streamTitle.substring(dash > 0 ? dash + 3 : 0).trim();
        PlaybackManager.getInstance().setPlaybackInfo(info);

        // Each new song joins the listened history with the station's artwork and name and the
        // time in the device's format, and is saved at once.
        ListenedRadioStorage storage = ListenedRadioStorage.from(this);
        storage.addListened(new ListenedRadio(radio.getArtWork(DataManager.getInstance(this).getUrlEndPoint()),
                radio.getName(), info.artist, info.title, DateFormat.getTimeFormat(this).format(new Date())));
        storage.save();

        sendPlayerBroadcast(".action.ACTION_UPDATE_INFO", -1);
        sendBroadcast(playerIntent(".action.ACTION_UPDATE_COVER_ART").putExtra("value", info.imageUrl));
        updateNotification();
    }

    private void updateNotification() {
        RadioModel radio = PlaybackManager.getInstance().getCurrentRadio();
        // Without a player or radio there is nothing to show, and the service is not moved to the
        // foreground.
        if (player == null || radio == null)
            return;
        // The channel is named after the class; its low importance shows it without sound.
        String channelId = YPYStreamService.class.getName();
        // Notification channels exist only from API 26.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, getString(R.string.title_playback), NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
        // playWhenReady rather than isPlaying, so the button shows pause while the stream buffers.
        boolean playing = player.getPlayWhenReady();
        Notification notification = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.ic_notification_radio)
                .setContentTitle(radio.getName())
                .setContentText(TextUtils.isEmpty(radio.getMetaData()) ? radio.getTags() : radio.getMetaData())
                .setOngoing(true)
                .setShowWhen(false)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .addAction(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play,
                        getString(playing ? R.string.title_pause : R.string.title_play), command(".action.ACTION_TOGGLE_PLAYBACK"))
                .addAction(android.R.drawable.ic_media_next, getString(R.string.title_next), command(".action.ACTION_NEXT"))
                .addAction(android.R.drawable.ic_menu_close_clear_cancel, getString(R.string.title_stop), command(".action.ACTION_STOP"))
                .build();
        // The same id every time, so each call replaces the shown notification rather than adding
        // one.
        startForeground(NOTIFICATION_ID, notification);
    }

    private PendingIntent command(String action) {
        // All commands share request code 0 but differ in action, which keeps their PendingIntents
        // apart; each comes back to onStartCommand.
        Intent intent = new Intent(this, YPYStreamService.class).setAction(getPackageName() + action);
        // FLAG_IMMUTABLE is only passed from API 23, where it exists.
        return PendingIntent.getService(this, 0, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
    }

    /**
     * Reads the response headers whatever their case. HttpURLConnection outside Android keeps the
     * names as the server sent them, and the ICY headers ("icy-metaint") are looked up in lower case.
     */
    private static class StreamDataSource extends DefaultHttpDataSource {
        @Override
        public Map<String, List<String>> getResponseHeaders() {
            // A case-insensitive TreeMap answers "icy-metaint" for "Icy-MetaInt" or any other
            // casing.
            Map<String, List<String>> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            // Entries are copied one by one so the null-named one can be left out;
            // String.CASE_INSENSITIVE_ORDER can't compare null.
            for (Map.Entry<String, List<String>> header : super.getResponseHeaders().entrySet()) {
                // The status line comes under a null name.
                if (header.getKey() != null)
                    headers.put(header.getKey(), header.getValue());
            }
            return headers;
        }
    }

    @Override
    public void onDestroy() {
        // Covers the service being destroyed without a stop command: the timer is cancelled and
        // the player released.
        releasePlayer();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // No binding: commands arrive through start intents and news leaves through broadcasts.
        return null;
    }
}
