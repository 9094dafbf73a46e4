package com.zalrilia.ptracking;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import com.zalrilia.ptracking.utils.HttpClient;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import patientserver.PatientServer;

/**
 * Runs the app under Robolectric against the stand-in patient server.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    static PatientServer server;
    Application app;

    @Before
    public void setUpApp() throws Exception {
        if (server == null) {
            server = new PatientServer(PatientServer.DATA);
        }
        pointAt(server.url());
        server.calls.clear();
        AppController.getInstance().isServiceRunning = false;
        AppController.getInstance().location = null;
        app = RuntimeEnvironment.getApplication();
    }

    /** HttpClient keeps its Retrofit once built: drop it so that the next call goes to url. */
    static void pointAt(String url) throws Exception {
        HttpClient.url = url;
        Field client = HttpClient.class.getDeclaredField("client");
        client.setAccessible(true);
        client.set(null, null);
    }

    /** Runs the main looper, where Retrofit delivers its callbacks, until the condition holds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    void grantLocation() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }
}
