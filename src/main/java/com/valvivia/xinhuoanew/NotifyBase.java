/*
 * Schedules XinhuJobService to run once after at least the given number of seconds, through
 * JobScheduler.
 */
package com.valvivia.xinhuoanew;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;

public class NotifyBase {
    /**
     * seconds秒后运行XinhuJobService
     */
    public static void startJobServer(Context context, int seconds) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // The fixed job id 1 makes a new schedule replace any pending one; 5 seconds becomes a
        // 5000 ms minimum latency.
        JobInfo job = new JobInfo.Builder(1, new ComponentName(context, XinhuJobService.class))
                .setMinimumLatency(seconds * 1000L)
                .build();
        scheduler.schedule(job);
    }
}
