/*
 * Checks that an intent with JobService.ACTION_EXECUTE, limited to the app's package, resolves to
 * XRadioJobService. It then creates the service and delivers one start command, and the test
 * passes if neither step throws.
 */
package com.galmenix.fm.firebasemsg;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;

import com.firebase.jobdispatcher.JobService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class XRadioJobServiceTest {

    /** The scheduler finds the service by its action and runs a job there. */
    @Test
    public void theSchedulerFindsTheServiceAndRunsAJob() {
        Context context = RuntimeEnvironment.getApplication();
        Intent execute = new Intent(JobService.ACTION_EXECUTE).setPackage(context.getPackageName());
        assertEquals(XRadioJobService.class.getName(), context.getPackageManager().resolveService(execute, 0).serviceInfo.name);
        // startCommand gets flags 0 and start id 1.
        Robolectric.buildService(XRadioJobService.class, execute).create().startCommand(0, 1);
    }
}
