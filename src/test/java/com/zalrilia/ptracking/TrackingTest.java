/*
 * Robolectric checks of the tracking service's life cycle: a job starts it, fixes fed through the
 * shadow LocationManager reach AppController, and destroying it schedules the restart job. With a
 * saved point, only a fix beyond 100 m sends an out-of-range notify. Each test starts from the
 * flag and location reset by AppTest.setUpApp.
 */
package com.zalrilia.ptracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobScheduler;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.zalrilia.ptracking.restarter.RestartJobService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;

public class TrackingTest extends AppTest {

    /**
     * Builds a GPS fix at the given coordinates; simulate stamps its time later.
     */
    static Location fix(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        return fix;
    }

    void simulate(Location fix) {
        // The service asks for a fix every 10 s at most.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // The fix is stamped after the clock advance, so it falls a full 10 s after the previous
        // one.
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
        // Delivery to the listener is posted on the main looper, so idling runs onLocationChanged
        // before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** J8 */
    @Test
    public void jobStartsTheServiceWhichTracksAndIsBroughtBack() {
        grantLocation();
        // onStartJob is called directly with null parameters, which the job does not read. It
        // launches the service through ProcessMainClass, and the launch is recorded as the next
        // started service.
        Robolectric.buildService(RestartJobService.class).create().get().onStartJob(null);
        Intent launched = shadowOf(app).getNextStartedService();
        assertEquals(TrackingService.class.getName(), launched.getComponent().getClassName());

        ServiceController<TrackingService> service =
                Robolectric.buildService(TrackingService.class, launched).create().startCommand(0, 1);
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
        assertTrue(AppController.getInstance().isServiceRunning);
        Location fix = fix(31.5, 74.3);
        simulate(fix);
        assertEquals(fix, AppController.getInstance().location);

        JobScheduler jobs = app.getSystemService(JobScheduler.class);
        assertTrue(jobs.getAllPendingJobs().isEmpty());
        // destroy runs onDestroy. Its broadcast reaches RestartServiceBroadcastReceiver when the
        // looper idles, and from API 21 the receiver schedules the job instead of starting the
        // service.
        service.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AppController.getInstance().isServiceRunning);
        assertEquals(RestartJobService.class.getName(),
                jobs.getAllPendingJobs().get(0).getService().getClassName());
    }

    /** J9 */
    @Test
    public void fixOutOfRangeNotifiesTheHealthOffice() throws Exception {
        grantLocation();
        new SharedPref(app).saveUserData("2", "Bilal Ahmed", null, null, "31.5", "74.3");
        Robolectric.buildService(TrackingService.class).create().startCommand(0, 1);
        // Saved point 31.5, 74.3: a fix at 31.5008 is about 89 m away, inside range, so it sends
        // nothing. A fix at 31.5010 is about 111 m away, so it sends the notify for id 2.
        simulate(fix(31.5008, 74.3));
        simulate(fix(31.5010, 74.3));
        waitFor(() -> !server.calls.isEmpty());
        // The extra pause gives a second request time to arrive, so the assertion shows that
        // exactly one was sent.
        Thread.sleep(200);
        assertEquals("[NotifyDDHOOutRange?id=2]", server.calls.toString());
    }
}
