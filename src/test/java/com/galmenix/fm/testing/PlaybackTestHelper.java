package com.galmenix.fm.testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galmenix.fm.model.RadioModel;
import com.google.gson.Gson;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Helpers for tests that play the API server stand-in's streams (java stubs/radio-api/RadioApiServer.java).
 */
public final class PlaybackTestHelper {

    private PlaybackTestHelper() {
    }

    /**
     * A radio playing the stand-in's stream id (an unknown id answers 404).
     */
    public static RadioModel radio(long id, String name) {
        return new Gson().fromJson("{\"id\":" + id + ",\"name\":\"" + name + "\",\"tags\":\"test\",\"link\":\"http://127.0.0.1:8765/stream/"
                + id + ".wav\"}", RadioModel.class);
    }

    /**
     * Runs the main looper alongside real time until done holds; false after 60 s (the first use of a class in a test JVM is slow: Robolectric instruments it then).
     */
    public static boolean idleUntil(BooleanSupplier done) {
        // done is tested before each step, so a condition that already holds returns true without
        // idling.
        for (long end = System.currentTimeMillis() + 60000; !done.getAsBoolean(); ) {
            if (System.currentTimeMillis() > end)
                return false;
            try {
                // Each step sleeps 20 ms of wall time, then advances the looper clock by the same
                // 20 ms, keeping the two clocks roughly level.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt fails the test rather than quietly ending the wait.
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        return true;
    }
}
