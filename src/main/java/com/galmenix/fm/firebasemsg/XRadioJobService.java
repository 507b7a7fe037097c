/*
 * Job service with callbacks that do nothing: onStartJob returning false marks each job finished
 * at once, and onStopJob returning false asks for no retry.
 */
package com.galmenix.fm.firebasemsg;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

public class XRadioJobService extends JobService {
    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        return false;
    }
}
