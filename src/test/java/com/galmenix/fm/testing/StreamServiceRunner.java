package com.galmenix.fm.testing;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.galmenix.fm.stream.service.YPYStreamService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * Hands the stream service the commands the app started, as the system would (the host's part):
 * a service that stopped itself is created anew for the next command.
 */
public final class StreamServiceRunner {
    private ServiceController<YPYStreamService> service;

    public void deliver() {
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (!YPYStreamService.class.getName().equals(i.getComponent().getClassName()))
                continue;
            if (service == null || shadowOf(service.get()).isStoppedBySelf())
                service = Robolectric.buildService(YPYStreamService.class, i).create();
            service.withIntent(i).startCommand(0, 1);
        }
    }

    public void destroy() {
        if (service != null)
            service.destroy();
    }
}
