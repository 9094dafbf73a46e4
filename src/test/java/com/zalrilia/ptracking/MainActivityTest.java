/*
 * Drives MainActivity through Robolectric along each screen path: the location permission and
 * settings prompts, the patient lookup and its outcomes, keeping or discarding a found record, a
 * record saved at start, and taking the id on a tap outside the field. The static helpers build
 * the activity, find a showing AlertDialog by its title, press its buttons and type an id. Answers
 * from the server arrive asynchronously and are awaited through AppTest.waitFor, which idles the
 * main looper. Checks are made on SharedPref, AppController and the server's call log.
 */
package com.zalrilia.ptracking;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.job.JobScheduler;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.nabinbhandari.android.permissions.PermissionsActivity;
import com.zalrilia.ptracking.restarter.RestartJobService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTest {

    /**
     * setup runs create, start and resume, so whatever MainActivity does on start has already
     * happened on return. That includes asking for permissions, showing a dialog or scheduling the
     * job.
     */
    static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * A dialog is matched by its title text, so the caller need not hold a reference, and a
     * showing dialog with another title does not end the wait.
     */
    static AlertDialog dialog(String title) throws InterruptedException {
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing()
                && title.equals(text(ShadowDialog.getLatestDialog(), androidx.appcompat.R.id.alertTitle)));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Throws if the view is absent or is not a TextView.
     */
    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // AlertDialog delivers a button click through a handler message, so idling the main looper
        // is what runs the listener before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void lookUp(MainActivity activity, String id) {
        // Focus is taken first, as with a real tap, then the id is typed and the button pressed.
        // Awaiting the answer is left to the caller.
        activity.PatientID.requestFocus();
        activity.PatientID.setText(id);
        activity.GetStatus.performClick();
    }

    static void waitForToast(String text) throws InterruptedException {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** J1 */
    @Test
    public void deniedLocationWarnsThenAsksAgainOrCloses() throws Exception {
        MainActivity activity = start();
        // Without the permission, start opens the permissions library's asking activity. Building
        // that activity from the recorded intent makes it request the two location permissions,
        // and the test then answers for them.
        Intent ask = shadowOf(activity).getNextStartedActivity();
        PermissionsActivity asker = Robolectric.buildActivity(PermissionsActivity.class, ask).setup().get();
        String[] asked = shadowOf(asker).getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION}, asked);
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        // Denying both permissions with request code 0 takes the denial path, which is expected to
        // show the Warning dialog.
        asker.onRequestPermissionsResult(0, asked, denied);

        // Positive asks again, starting a second asking activity. A second denial shows the
        // warning once more, and only the negative button finishes MainActivity.
        click(dialog("Warning!"), DialogInterface.BUTTON_POSITIVE);
        asker = Robolectric.buildActivity(PermissionsActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        asker.onRequestPermissionsResult(0, asked, denied);
        assertFalse(activity.isFinishing());
        click(dialog("Warning!"), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
    }

    /** J1 granted, J2 with a provider on */
    @Test
    public void grantedLocationWithAProviderOnSchedulesTracking() {
        grantLocation();
        MainActivity activity = start();
        // With the permission already held, nothing is started and no dialog shows. The visible
        // effect is the pending job for RestartJobService.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(ShadowDialog.getLatestDialog());
        JobScheduler jobs = app.getSystemService(JobScheduler.class);
        assertEquals(RestartJobService.class.getName(),
                jobs.getAllPendingJobs().get(0).getService().getClassName());
    }

    /** J2 with both providers off */
    @Test
    public void locationOffOpensSettingsOrCloses() throws Exception {
        grantLocation();
        // Turning GPS off here is expected to be enough for the Location disabled dialog to
        // appear.
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        MainActivity activity = start();
        click(dialog("Location disabled"), DialogInterface.BUTTON_POSITIVE);
        // Positive opens the system location settings. In the second run, negative finishes the
        // activity and leaves no tracking job scheduled.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS,
                shadowOf(activity).getNextStartedActivity().getAction());

        activity = start();
        click(dialog("Location disabled"), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
        assertTrue(app.getSystemService(JobScheduler.class).getAllPendingJobs().isEmpty());
    }

    /** J3 */
    @Test
    public void lookUpAnswersEachOutcome() throws Exception {
        grantLocation();
        MainActivity activity = start();
        // An empty id is answered with a toast, and the button stays enabled.
        activity.GetStatus.performClick();
        assertEquals("please enter patient id", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.GetStatus.isEnabled());

        lookUp(activity, "2");
        AlertDialog found = dialog("Record Found");
        // The found row shows as name, CNIC and phone joined by commas.
        assertEquals("Bilal Ahmed, 35201-7654321-1, 0321-7654321", text(found, android.R.id.message));
        found.dismiss();

        lookUp(activity, "9");
        // Id 9 is expected to match no row.
        waitForToast("No Patient Found!");

        lookUp(activity, "x");
        // The text x reaches the server, and Java's number parse message comes back as the toast.
        waitForToast("Invalid search: For input string: \"x\"");

        // Port 1 on loopback is expected to refuse connections, so the call ends in onFailure and
        // the toast carries the connection error. The button is enabled again afterwards.
        pointAt("http://127.0.0.1:1/");
        lookUp(activity, "1");
        waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("Failed to connect"));
        assertTrue(activity.GetStatus.isEnabled());
    }

    /** J4 */
    @Test
    public void keepSavesTheRecordWhenHelpIsSentAndDiscardCloses() throws Exception {
        grantLocation();
        MainActivity activity = start();
        lookUp(activity, "1");
        // Negative on Record Found discards the record and finishes the activity.
        click(dialog("Record Found"), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());

        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.52);
        here.setLongitude(74.35);
        // The shared location is set before start so the screen has a fix to save with the record.
        AppController.getInstance().location = here;
        activity = start();
        lookUp(activity, "1");
        AlertDialog found = dialog("Record Found");
        // Pointing at a refused port after the dialog shows makes keeping fail. That path shows
        // Error and leaves no id saved.
        pointAt("http://127.0.0.1:1/");
        click(found, DialogInterface.BUTTON_POSITIVE);
        dialog("Error");
        assertNull(new SharedPref(app).GetId());

        pointAt(server.url());
        lookUp(activity, "1");
        click(dialog("Record Found"), DialogInterface.BUTTON_POSITIVE);
        MainActivity shown = activity;
        waitFor(() -> shown.Block.getVisibility() == View.VISIBLE);
        assertEquals("Ayesha Khan", activity.Name.getText().toString());
        assertEquals("35202-1234567-2", activity.CNIC.getText().toString());
        assertEquals("0300-1234567", activity.Contact.getText().toString());
        assertFalse(activity.PatientID.isEnabled());
        assertEquals("Get Help", activity.GetStatus.getText().toString());
        // Keeping is expected to log exactly one request: the emergency notify for id 1.
        assertEquals("[NotifyDDHOEmergency?id=1]", server.calls.toString());
        SharedPref saved = new SharedPref(app);
        assertEquals("1", saved.GetId());
        assertEquals("0300-1234567", saved.GetPhone());
        // The coordinates are saved as the decimal strings of the fix, 31.52 and 74.35.
        assertEquals("31.52", saved.GetLatitude());
        assertEquals("74.35", saved.GetLongitude());

        // Clearing the record and the fix checks the other branch: with no location, keeping id 2
        // still saves the id but no latitude.
        saved.saveUserData(null, null, null, null, null, null);
        AppController.getInstance().location = null;
        activity = start();
        lookUp(activity, "2");
        click(dialog("Record Found"), DialogInterface.BUTTON_POSITIVE);
        // The save happens only after the answer arrives, so it is awaited by polling SharedPref.
        waitFor(() -> "2".equals(saved.GetId()));
        assertNull(saved.GetLatitude());
    }

    /** J5, J6 */
    @Test
    public void savedRecordShowsAtStartAndGetsHelp() throws Exception {
        grantLocation();
        // A stored record with a null CNIC should show at start without a lookup, with the field
        // locked and N/A in place of the CNIC.
        new SharedPref(app).saveUserData("3", "Sana Iqbal", null, "0333-1122334", "31.5", "74.3");
        MainActivity activity = start();
        assertEquals("Get Help", activity.GetStatus.getText().toString());
        assertEquals("3", activity.PatientID.getText().toString());
        assertFalse(activity.PatientID.isEnabled());
        assertEquals(View.VISIBLE, activity.Block.getVisibility());
        assertEquals("Sana Iqbal", activity.Name.getText().toString());
        assertEquals("N/A", activity.CNIC.getText().toString());
        assertEquals("0333-1122334", activity.Contact.getText().toString());

        // With a record saved, the button sends the emergency notify directly, and the server's
        // message fills the Message Sent dialog.
        activity.GetStatus.performClick();
        assertEquals("You will be contacted shortly", text(dialog("Message Sent."), android.R.id.message));
        assertEquals("[NotifyDDHOEmergency?id=3]", server.calls.toString());

        // Id 8 is expected to be unknown to the server, whose message then shows in an Error
        // dialog.
        new SharedPref(app).saveUserData("8", null, null, null, "31.5", "74.3");
        start().GetStatus.performClick();
        assertEquals("No patient with id 8", text(dialog("Error"), android.R.id.message));
    }

    /** J7 */
    @Test
    public void tapOutsideTheFieldTakesTheIdAndHidesTheKeyboard() {
        grantLocation();
        MainActivity activity = start();
        InputMethodManager keyboard = app.getSystemService(InputMethodManager.class);
        activity.PatientID.requestFocus();
        // The shadow's current focus is set so that getCurrentFocus returns the field while the
        // touch is handled.
        shadowOf(activity).setCurrentFocus(activity.PatientID);
        activity.PatientID.setText("2");
        keyboard.showSoftInput(activity.PatientID, 0);
        Rect field = new Rect();
        activity.PatientID.getGlobalVisibleRect(field);

        // A touch at the center of the field's global rectangle leaves PatientIDValue unset.
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, field.centerX(), field.centerY(), 0));
        assertNull(activity.PatientIDValue);

        // A point 200 px below the field is outside it, so the typed text is copied to
        // PatientIDValue and the keyboard is hidden.
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, field.centerX(), field.bottom + 200, 0));
        assertEquals("2", activity.PatientIDValue);
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
    }
}
