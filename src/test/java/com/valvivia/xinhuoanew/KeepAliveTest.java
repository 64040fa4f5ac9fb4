/*
 * Checks the keep-alive chain around the connection service. The alarm service starts it with the
 * restart type. The job service only reschedules while connected, and queues a websocket start
 * when the connection is down. Services are built directly with Robolectric and the intents they
 * start are read back in turn, so each step's effect is checked before the next step runs.
 */
package com.valvivia.xinhuoanew;

import static org.junit.Assert.*;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import com.valvivia.xinhuoa.Xinhu;
import com.valvivia.xinhuoa.XinhuService;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

/** Alarm ticks, the start action's job, the job's reconnect. */
public class KeepAliveTest extends AppTest {

    private List<JobInfo> jobs() {
        return ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs();
    }

    private void runJob() {
        Robolectric.buildService(XinhuJobService.class).create().get().onStartJob(null);
    }

    @Test
    public void alarmJobAndReconnect() {
        var alarm = Robolectric.buildService(XinhuAlarmService.class, nextService(XinhuAlarmService.class)).create();
        // A one-slot array, because a lambda can only capture effectively final locals; the wait
        // stores the intent it finds there.
        Intent[] i = new Intent[1];
        waitFor(() -> (i[0] = nextService(XinhuService.class)) != null);
        assertEquals(Xinhu.SERVICETYPE_RESTART, i[0].getStringExtra(Xinhu.SERVICETYPE));
        alarm.destroy();

        // not logged in: no job, no reconnect
        runJob();
        // With no login, running the job schedules nothing and starts nothing.
        assertTrue(jobs().isEmpty());
        assertNull(nextService(XinhuService.class));

        login("admin");
        Robolectric.buildActivity(XinhuMain.class).setup();
        runService(XinhuService.class);
        waitFor(() -> XinhuService.getState() == 1);
        restart(); // the next start of the app
        // After a logged-in start, one job for XinhuJobService is pending with a 10 s minimum
        // latency.
        waitFor(() -> !jobs().isEmpty());
        assertEquals(XinhuJobService.class.getName(), jobs().get(0).getService().getClassName());
        assertEquals(10000, jobs().get(0).getMinLatencyMillis());

        runJob(); // connected: only rescheduled
        assertNull(nextService(XinhuService.class));
        // Running the job while connected replaces it with one whose latency is 120 s.
        assertEquals(120000, jobs().get(0).getMinLatencyMillis());

        // Dropping user 1's server connection makes the service report state 2; the job then
        // queues a websocket-type start.
        server.drop("1");
        waitFor(() -> XinhuService.getState() == 2);
        runJob();
        i[0] = nextService(XinhuService.class);
        assertEquals(Xinhu.SERVICETYPE_WEBSOCKET, i[0].getStringExtra(Xinhu.SERVICETYPE));
        Robolectric.buildService(XinhuService.class, i[0]).create().startCommand(0, 1);
        waitFor(() -> server.connections("1") == 1 && XinhuService.getState() == 1);
        // The reconnect leaves exactly one pending job, not a second one beside the first.
        assertEquals(1, jobs().size());
    }
}
