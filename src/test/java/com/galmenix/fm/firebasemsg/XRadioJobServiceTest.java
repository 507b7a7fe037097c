package com.galmenix.fm.firebasemsg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.firebase.jobdispatcher.JobService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class XRadioJobServiceTest {

    /** The scheduler finds the service by its action; a job is done at once. */
    @Test
    public void jobRunsAndEndsAtOnce() {
        Context context = RuntimeEnvironment.getApplication();
        Intent execute = new Intent(JobService.ACTION_EXECUTE).setPackage(context.getPackageName());
        assertEquals(XRadioJobService.class.getName(), context.getPackageManager().resolveService(execute, 0).serviceInfo.name);
        ServiceController<XRadioJobService> job = Robolectric.buildService(XRadioJobService.class, execute).create().startCommand(0, 1);
        assertTrue(shadowOf(job.get()).isStoppedBySelf());
    }
}
