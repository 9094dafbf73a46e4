/*
 * Robolectric checks of the helpers outside the screen flow: the SaveRecord call against the
 * patient server, PermissionHelper's checks and requests, and SystemUtils' orientation. Each test
 * inherits AppTest.setUpApp, which points HttpClient at the server and clears its call log. As a
 * result, server.calls holds only the requests made by the current test.
 */
package com.zalrilia.ptracking;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.res.Configuration;

import com.zalrilia.ptracking.utils.HttpClient;
import com.zalrilia.ptracking.utils.SystemUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class HelpersTest extends AppTest {

    /** J10 */
    @Test
    public void saveRecordGetsTheServersAnswer() throws Exception {
        // execute runs synchronously on the test thread, so no looper idling is needed. For id 2
        // the server is expected to answer with exception false and to log SetAppInstallation with
        // the id as its query.
        assertFalse(HttpClient.getHttpService().SaveRecord("2").execute().body().getException());
        assertEquals("[SetAppInstallation?id=2]", server.calls.toString());
        assertEquals("No patient with id 5",
                HttpClient.getHttpService().SaveRecord("5").execute().body().getMessages());
    }

    /** J11 */
    @Test
    public void permissionHelperAsksOnlyForWhatIsMissing() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        assertTrue(PermissionHelper.checkCameraPermission(activity));
        assertFalse(PermissionHelper.checkLocationPermission(activity));
        // The return value is the count of permissions requested. Camera is granted beforehand, so
        // the request is expected to hold only phone state and fine location, in that order.
        assertEquals(2, PermissionHelper.requestAllUnaskedPermissions(activity));
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
        assertTrue(PermissionHelper.checkReadPhoneStatePermission(activity));
        // With those two granted as well, nothing is left to ask, so 0 comes back.
        assertEquals(0, PermissionHelper.requestAllUnaskedPermissions(activity));
    }

    /** J12 */
    @Test
    public void screenOrientationFollowsTheDevice() {
        assertEquals(Configuration.ORIENTATION_PORTRAIT, SystemUtils.getScreenOrientation());
        // setQualifiers changes the configuration the helper reads. The same call then reports
        // landscape, where Robolectric's default gave portrait.
        RuntimeEnvironment.setQualifiers("land");
        assertEquals(Configuration.ORIENTATION_LANDSCAPE, SystemUtils.getScreenOrientation());
    }
}
