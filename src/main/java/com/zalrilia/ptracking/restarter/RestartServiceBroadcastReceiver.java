package com.zalrilia.ptracking.restarter;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.zalrilia.ptracking.ProcessMainClass;

/**
 * Receives Globals.RESTART_INTENT, which the tracking service sends when it is destroyed, and
 * brings the service back.
 */
public class RestartServiceBroadcastReceiver extends BroadcastReceiver {

    private static final int JOB_ID = 1;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            scheduleJob(context);
        } else {
            new ProcessMainClass().launchService(context);
        }
    }

    /**
     * Schedules RestartJobService to run at once; it launches the tracking service.
     */
    public static void scheduleJob(Context context) {
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        JobInfo job = new JobInfo.Builder(JOB_ID, new ComponentName(context, RestartJobService.class))
                .setOverrideDeadline(0)
                .build();
        jobScheduler.schedule(job);
    }
}
