/*
 * Replaces Robolectric's AudioTrack shadow for tests that play streams. While the track plays,
 * getPlaybackHeadPosition counts frames at the sample rate over uptime, capped by the frames
 * written, which the parent shadow reports as its head. play starts the clock, pause and stop bank
 * the time and halt it, and flush resets the count.
 */
package com.galmenix.fm.testing;

import android.media.AudioTrack;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * An AudioTrack that plays in real time. Robolectric's own shadow counts every written frame as
 * played at once, so an endless stream drains its buffer and stalls. Here the head advances with
 * SystemClock.uptimeMillis() while playing and never passes the frames written.
 */
@Implements(AudioTrack.class)
public class ShadowRealtimeAudioTrack extends ShadowAudioTrack {
    @RealObject
    private AudioTrack track;
    private long played;
    /**
     * Uptime the head was last advanced to while playing, -1 while not playing.
     */
    private long since = -1;

    @Implementation
    @Override
    protected void play() {
        super.play();
        // A second play while already playing keeps the running clock, so no time is counted
        // twice.
        if (since < 0)
            since = SystemClock.uptimeMillis();
    }

    @Implementation
    protected void native_pause() {
        // Banks the frames played so far before the clock stops.
        head();
        since = -1;
    }

    @Implementation
    protected void native_stop() {
        native_pause();
    }

    @Implementation
    @Override
    protected void flush() {
        super.flush();
        // After a flush, counting starts again from zero.
        played = 0;
    }

    @Implementation
    @Override
    protected int getPlaybackHeadPosition() {
        return (int) head();
    }

    private long head() {
        if (since >= 0) {
            long now = SystemClock.uptimeMillis();
            // At 44100 Hz, 250 ms adds 11025 frames; the remainder of the division is dropped on
            // each call.
            played += (now - since) * track.getSampleRate() / 1000;
            since = now;
        }
        // An underrun holds the head where the written frames end.
        played = Math.min(played, super.getPlaybackHeadPosition());
        return played;
    }
}
