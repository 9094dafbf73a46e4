package com.zalrilia.ptracking.restarter;

import android.app.job.JobParameters;
import android.app.job.JobService;

import com.zalrilia.ptracking.ProcessMainClass;

/**
 * The job that RestartServiceBroadcastReceiver.scheduleJob schedules: it launches the tracking
 * service and is done.
 */
public class RestartJobService extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        new ProcessMainClass().launchService(this);
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
