/*
 * A Robolectric entry point that shows the app's screen as text instead of asserting anything. It
 * points HttpClient at a new patient server, grants location, starts MainActivity, and optionally
 * looks up one patient id taken from a system property. It then walks the window's view tree and
 * any showing dialog, printing each visible TextView, and ends with the latest toast.
 */
package com.zalrilia.ptracking;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalrilia.ptracking.utils.HttpClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import patientserver.PatientServer;

/**
 * The start: runs the stand-in patient server, then MyApplication and MainActivity in Robolectric,
 * the host, with location granted, and prints the screen. With -Dpatient=N it enters that id and
 * presses the button first. Run by: mvn test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() throws Exception {
        // The URL is set before MainActivity is built so its calls go to this server. The cached
        // client is not cleared here as AppTest.pointAt does.
        HttpClient.url = new PatientServer(PatientServer.DATA).url();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        String patient = System.getProperty("patient");
        if (patient != null) {
            activity.PatientID.requestFocus();
            activity.PatientID.setText(patient);
            activity.GetStatus.performClick();
            // Waiting until the button is enabled again lets the answer arrive on the main looper
            // before printing. If the button stays disabled, waitFor fails after 10 s.
            AppTest.waitFor(activity.GetStatus::isEnabled);
        }
        System.out.println("=== " + activity.getTitle());
        print(activity.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // getLatestDialog can return a dialog that was already dismissed, so only a showing one is
        // printed.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("=== dialog");
            print(dialog.getWindow().getDecorView());
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("=== toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private static void print(View view) {
        // A view that is not VISIBLE is skipped together with its whole subtree, since the
        // recursion below is never reached.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Buttons and EditTexts extend TextView, so they print too. An empty field prints its
            // hint in brackets, and a disabled view is marked as such.
            System.out.println(view.getClass().getSimpleName() + (view.isEnabled() ? "" : " (disabled)")
                    + ": " + (text.length() > 0 ? text.getText() : "[" + text.getHint() + "]"));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
