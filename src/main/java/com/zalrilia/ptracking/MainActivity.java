/*
 * Lets the user look up a patient by id, confirm the record, store it on the device and then send
 * help requests for it. The screen has two modes, chosen by whether SharedPref holds an id.
 * Without one, the button searches the server and a confirmed match is saved. With one, the field
 * is locked and the button sends a help request at once. The typed id reaches GetStatus only
 * through PatientIDValue, which the field's focus listener fills when focus leaves, so the click
 * handler and dispatchTouchEvent both clear focus first. onResume separately checks location
 * providers and schedules background work unless AppController reports a service running.
 */
package com.zalrilia.ptracking;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.zalrilia.ptracking.Models.Filter;
import com.zalrilia.ptracking.Models.GenericResponseForm;
import com.zalrilia.ptracking.Models.GetPatienRequestModel;
import com.zalrilia.ptracking.Models.SearchModel;
import com.zalrilia.ptracking.restarter.RestartServiceBroadcastReceiver;
import com.zalrilia.ptracking.utils.ServerCalls;
import com.nabinbhandari.android.permissions.PermissionHandler;
import com.nabinbhandari.android.permissions.Permissions;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity {

    EditText PatientID;
    Button GetStatus;

    LinearLayout Block;
    /**
     * Show the stored or just-confirmed patient's details; "N/A" fills any detail missing from
     * SharedPref.
     */
    TextView Name,CNIC,Contact;

    LocationManager locationManager;
    /**
     * Provider states read on each onResume that passes the running-service check; nothing else in
     * this class reads them.
     */
    boolean isGPSEnable = false;
    boolean isNetworkEnable = false;

    /**
     * The id the next request will use; null means nothing was entered. It is filled by the focus
     * listener or from SharedPref at start, never read from the field at click time.
     */
    String PatientIDValue=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Asked before the views are wired; the answer comes back through the handler callbacks,
        // so the rest of onCreate runs without waiting for it.
        requestLocationPermissions();

        PatientID=findViewById(R.id.PatientID);
        GetStatus=findViewById(R.id.GetStatus);
        Block=findViewById(R.id.Block);
        Name=findViewById(R.id.Name);
        CNIC=findViewById(R.id.CNIC);
        Contact=findViewById(R.id.Contact);

        // A saved id means a patient was confirmed earlier, so the screen starts in the registered
        // mode: label changed, details shown, field locked.
        if(new SharedPref(this).GetId()!=null){
            GetStatus.setText("Get Help");
          // Preloading the value here matters because the focus listener ignores a disabled field,
          // so it would never set PatientIDValue on this path.
          PatientIDValue=new SharedPref(this).GetId();

          PatientID.setText(new SharedPref(this).GetId());

            if(new SharedPref(this).GetName()!=null)
                Name.setText(new SharedPref(this).GetName());
            else
                Name.setText("N/A");

            if(new SharedPref(this).GetCNIC()!=null)
                CNIC.setText(new SharedPref(this).GetCNIC());
            else
                CNIC.setText("N/A");

            if(new SharedPref(this).GetPhone()!=null)
                Contact.setText(new SharedPref(this).GetPhone());
            else
                Contact.setText("N/A");

            Block.setVisibility(View.VISIBLE);
            // Locking the field stops the saved id from being edited and, through the isEnabled
            // check in the focus listener, from being replaced.
            PatientID.setEnabled(false);

        }


        // Runs whenever the field loses focus, including the clearFocus calls in the click handler
        // and dispatchTouchEvent.
        PatientID.setOnFocusChangeListener((v, hasFocus) -> {
            if(!hasFocus){
                if(PatientID.isEnabled()){
                    // Empty text resets the value to null so the click handler shows the prompt;
                    // text made only of spaces is not empty and is passed on as an id.
                    if(PatientID.length()!=0){
                        PatientIDValue=PatientID.getText().toString();
                    }
                    else{
                        PatientIDValue=null;
                    }
                }
            }
        });

        GetStatus.setOnClickListener(v -> {
            // Clearing focus first runs the focus listener, so the current text is copied into
            // PatientIDValue before it is checked below.
            PatientID.clearFocus();
            // Disabled until a result arrives so repeated taps cannot start parallel requests;
            // every callback and the empty-id branch turn it back on.
            GetStatus.setEnabled(false);
            if(PatientIDValue!=null){
                GetStatus();
            }
            else{
                GetStatus.setEnabled(true);
                Toast.makeText(this, "please enter patient id", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Picks the path by whether an id is saved. With no id it searches for the patient and asks
     * for confirmation. With an id it sends a help request straight away.
     */
    void GetStatus(){

        // Branches on the stored id rather than on the field, so the mode only changes once a help
        // request that follows a confirmed search has succeeded.
        if(new SharedPref(this).GetId()==null){

            // Requests page 0 with up to 500 rows, filtered to records whose Id equals the entered
            // value.
            SearchModel model = new SearchModel();
            model.setPage(0);
            model.setPageSize(500);
            List<Filter> filters = new ArrayList<>();

            Filter filter = new Filter();
            filter.setFunction("equals");
            filter.setType("number");
            filter.setName("Id");
            // The id is passed as the entered string, while the filter's type says number.
            filter.setValue(PatientIDValue);
            filters.add(filter);
            model.setFilters(filters);

            ServerCalls.getInstance().GetPatientList(model, new ServerCalls.OnSearchResult() {
                @Override
                public void onSuccess(GetPatienRequestModel model) {
                    // Re-enabled on every search outcome, before any dialog is built.
                    GetStatus.setEnabled(true);
                    // A reply flagged as an exception shows the server's messages in a toast
                    // instead of a dialog.
                    if(!model.getIsException()){

                        // Only the first matching record is shown and used, however many rows come
                        // back.
                        if(model.getData().getData().size()!=0){

                            // Not cancelable, so the user must pick Keep or Discard.
                            AlertDialog.Builder alertDialogBuilder=new AlertDialog.Builder(MainActivity.this);
                            alertDialogBuilder.setTitle("Record Found");
                            alertDialogBuilder.setMessage(model.getData().getData().get(0).getPatientName()+", "+model.getData().getData().get(0).getcNIC()+", "+model.getData().getData().get(0).getPhoneNo())
                                    .setCancelable(false)
                                    .setPositiveButton("Keep", (di, i) -> {

                                        // Blocks the screen until the help request answers; both
                                        // callbacks dismiss it.
                                        ProgressDialog dialog = new ProgressDialog(MainActivity.this);
                                        dialog.setMessage("Please Wait...");
                                        dialog.setCancelable(false);
                                        dialog.show();

                                        // Copied out of the reply now so the nested callback fills
                                        // the views and SharedPref from the same record that was
                                        // shown.
                                        String patientName=model.getData().getData().get(0).getPatientName();
                                        String cnic=model.getData().getData().get(0).getcNIC();
                                        String phone=model.getData().getData().get(0).getPhoneNo();

                                        // The patient is saved only after this request succeeds,
                                        // so a failed or rejected request leaves nothing stored
                                        // and the next tap searches again.
                                        ServerCalls.getInstance().getHelp(PatientIDValue, new ServerCalls.OnCrResult() {
                                            @Override
                                            public void onSuccess(GenericResponseForm form) {
                                                dialog.dismiss();
                                                if(!form.getException()){
                                                    di.cancel();

                                                    Name.setText(patientName);
                                                    CNIC.setText(cnic);
                                                    Contact.setText(phone);
                                                    Block.setVisibility(View.VISIBLE);
                                                    // The same locked state that onCreate restores from
                                                    // SharedPref on the next launch.
                                                    PatientID.setEnabled(false);

                                                    // Stores the id with the location held by
                                                    // AppController at this moment, none before the first
                                                    // fix. From now on the saved id sends later taps down
                                                    // the direct help path.
                                                    new SharedPref(MainActivity.this).saveUserData(
                                                            PatientIDValue,
                                                            patientName,
                                                            cnic,
                                                            phone,
                                                            AppController.getInstance().location==null ? null : String.valueOf(AppController.getInstance().location.getLatitude()),
                                                            AppController.getInstance().location==null ? null : String.valueOf(AppController.getInstance().location.getLongitude())
                                                            );

                                                    GetStatus.setText("Get Help");
                                                }
                                                else{
                                                    // On a rejected request nothing is stored and the
                                                    // label is unchanged, so the screen stays in search
                                                    // mode.
                                                    AlertDialog.Builder alertDialogBuilder=new AlertDialog.Builder(MainActivity.this);
                                                    alertDialogBuilder.setTitle("Error");
                                                    alertDialogBuilder.setMessage(form.getMessages())
                                                            .setCancelable(false)
                                                            .setPositiveButton("Ok", (di2, i2) -> {
                                                                di2.cancel();
                                                            });
                                                    AlertDialog alert = alertDialogBuilder.create();
                                                    alert.show();
                                                }
                                            }

                                            @Override
                                            public void onFailed(int responseCode, String message) {
                                                dialog.dismiss();
                                                AlertDialog.Builder alertDialogBuilder=new AlertDialog.Builder(MainActivity.this);
                                                alertDialogBuilder.setTitle("Error");
                                                alertDialogBuilder.setMessage(message)
                                                        .setCancelable(false)
                                                        .setPositiveButton("Ok", (di2, i2) -> {
                                                            di2.cancel();
                                                        });
                                                AlertDialog alert = alertDialogBuilder.create();
                                                alert.show();
                                            }
                                        });

                                    })
                                    .setNegativeButton("Discard", (di, i) -> {
                                        // Discard closes not just the dialog but this activity and
                                        // those below it in the task that share its affinity.
                                        di.cancel();
                                        finishAffinity();
                                    });
                            AlertDialog alert = alertDialogBuilder.create();
                            alert.show();

                        }
                        else{
                            // An empty result leaves PatientIDValue and the field as they are, so
                            // the user can correct the id and tap again.
                            Toast.makeText(MainActivity.this, "No Patient Found!", Toast.LENGTH_LONG).show();
                        }
                    }
                    else{
                        Toast.makeText(MainActivity.this, model.getMessages(), Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailed(int code, String message) {
                    // A failed call only re-enables the button and shows the given message; no
                    // state changes.
                    GetStatus.setEnabled(true);
                    Toast.makeText(MainActivity.this, message, Toast.LENGTH_LONG).show();
                }
            });

        }
        else{

            // The field is disabled on this path, so PatientIDValue is the saved id.
            ServerCalls.getInstance().getHelp(PatientIDValue, new ServerCalls.OnCrResult() {
                @Override
                public void onSuccess(GenericResponseForm form) {
                    GetStatus.setEnabled(true);
                    // This path saves nothing; success and rejection differ only in the dialog
                    // shown.
                    if(!form.getException()){

                        AlertDialog.Builder alertDialogBuilder=new AlertDialog.Builder(MainActivity.this);
                        alertDialogBuilder.setTitle("Message Sent.");
                        alertDialogBuilder.setMessage("You will be contacted shortly")
                                .setCancelable(false)
                                .setPositiveButton("Ok", (di2, i2) -> {
                                    di2.cancel();
                                });
                        AlertDialog alert = alertDialogBuilder.create();
                        alert.show();
                    }
                    else{
                        AlertDialog.Builder alertDialogBuilder=new AlertDialog.Builder(MainActivity.this);
                        alertDialogBuilder.setTitle("Error");
                        alertDialogBuilder.setMessage(form.getMessages())
                                .setCancelable(false)
                                .setPositiveButton("Ok", (di2, i2) -> {
                                    di2.cancel();
                                });
                        AlertDialog alert = alertDialogBuilder.create();
                        alert.show();
                    }
                }

                @Override
                public void onFailed(int responseCode, String message) {
                    GetStatus.setEnabled(true);
                    AlertDialog.Builder alertDialogBuilder=new AlertDialog.Builder(MainActivity.this);
                    alertDialogBuilder.setTitle("Error");
                    alertDialogBuilder.setMessage(message)
                            .setCancelable(false)
                            .setPositiveButton("Ok", (di2, i2) -> {
                                di2.cancel();
                            });
                    AlertDialog alert = alertDialogBuilder.create();
                    alert.show();
                }
            });


        }
    }

    /**
     * Runs on every return to the screen, including coming back from location settings, so the
     * provider check repeats until one provider is on or the user exits.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // When AppController says the service is running, neither the provider check nor the
        // scheduling happens.
        if(!AppController.getInstance().isServiceRunning) {

            //check for location
            locationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
            isGPSEnable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            isNetworkEnable = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            // Either the GPS or the network provider is enough; only both being off shows the
            // dialog.
            if (!isGPSEnable && !isNetworkEnable) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                alertDialogBuilder.setTitle("Location disabled");
                alertDialogBuilder.setMessage("Please enable location in order to use this app!")
                        .setCancelable(false)
                        .setPositiveButton("Ok", (di, i) -> startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 100))
                        .setNegativeButton("Cancel", (di, i) -> {
                            di.cancel();
                            finishAffinity();
                        });
                AlertDialog alert = alertDialogBuilder.create();
                alert.show();
            } else {

                //location is enabled then check for service
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    RestartServiceBroadcastReceiver.scheduleJob(getApplicationContext());
                } else {
                    new ProcessMainClass().launchService(getApplicationContext());
                }
            }
        }
    }

    /**
     * Asks for fine and coarse location through the Permissions library, with its rationale and
     * settings dialogs; a grant needs no further action here.
     */
    void requestLocationPermissions(){
        String[] permissions = {
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION

        };

        String rationale = "Please provide permissions important to run this app...";
        Permissions.Options options = new Permissions.Options()
                .setRationaleDialogTitle("Info")
                .setSettingsDialogTitle("Warning");

        Permissions.check(this/*context*/, permissions, rationale, options, new PermissionHandler() {
            @Override
            public void onGranted() {
            }

            // Denial loops: OK calls this method again, Deny closes this activity and those below
            // it with the same affinity, and the dialog cannot be dismissed any other way.
            @Override
            public void onDenied(Context context, ArrayList<String> deniedPermissions) {
                // permission denied: ask again or close the app

                AlertDialog.Builder builder=new AlertDialog.Builder(MainActivity.this);
                builder.setTitle("Warning!").setCancelable(false).setMessage("App require location permission to run normally!")
                        .setPositiveButton("OK", (dialog, which) -> {
                            dialog.dismiss();
                            requestLocationPermissions();
                        })
                        .setNegativeButton("Deny", (dialog, which) -> {
                            dialog.dismiss();
                            finishAffinity();
                        }).show();
            }
        });
    }

    /**
     * On each new touch outside the focused text field, clears its focus and hides the keyboard.
     * Clearing focus is what makes the PatientID listener copy the typed id, so tapping elsewhere
     * commits the entry.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (v instanceof EditText) {



                Rect outRect = new Rect();
                v.getGlobalVisibleRect(outRect);
                // Raw screen coordinates of the touch are tested against the field's visible
                // rectangle; touches inside leave focus alone so typing can continue.
                if (!outRect.contains((int)ev.getRawX(), (int)ev.getRawY())) {
                    v.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }


            }
        }
        // Always passed on, so after focus handling the tap still reaches the view it hit.
        return super.dispatchTouchEvent( ev );
    }

}
