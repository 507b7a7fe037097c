/*
 * Plays the system's role for started services under Robolectric. deliver drains the queue of
 * intents that the app passed to startService and runs each one on a live ServiceController; until
 * repeats this while polling a condition. services keeps one controller per class name across
 * calls, so a service keeps its state between commands until it stops itself.
 */
package com.galmenix.fm.testing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Hands each service command the app started to its service, as the system would (the host's
 * part): a service that stopped itself is created anew for the next command. Destroy it in @After.
 */
public class ServiceRunner {
    public final Application app = RuntimeEnvironment.getApplication();
    /** The services created, by class name. */
    public final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

    @SuppressWarnings("unchecked")
    public void deliver() {
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            String name = i.getComponent().getClassName();
            ServiceController<? extends Service> s = services.get(name);
            try {
                // A service that called stopSelf is replaced by a newly built one, so onCreate
                // runs again before the next command.
                if (s == null || shadowOf(s.get()).isStoppedBySelf())
                    services.put(name, s = Robolectric.buildService((Class<? extends Service>) Class.forName(name), i).create());
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
            // Every command is passed with flags 0 and start id 1.
            s.withIntent(i).startCommand(0, 1);
        }
    }

    /**
     * Runs the main looper alongside real time, handing over the commands, until done holds.
     */
    public void until(BooleanSupplier done) {
        // Commands are delivered before done is checked, so work started during the last step is
        // handed over first.
        assertTrue(PlaybackTestHelper.idleUntil(() -> {
            deliver();
            return done.getAsBoolean();
        }));
    }

    /**
     * Controllers of services that already stopped themselves are destroyed too.
     */
    public void destroy() {
        for (ServiceController<? extends Service> s : services.values())
            s.destroy();
    }
}
