/*
 * Runs as a scheduled job: when JPushReceiver.regRJPush returns true, it schedules another job
 * through NotifyBase.startJobServer.
 */
package com.valvivia.xinhuoanew;

import android.app.job.JobParameters;
import android.app.job.JobService;


public class XinhuJobService extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        if (JPushReceiver.regRJPush(this)) {
            NotifyBase.startJobServer(this, 120);
        }

        // Returning false tells the system the work finished synchronously.
        return false;
    }


    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
