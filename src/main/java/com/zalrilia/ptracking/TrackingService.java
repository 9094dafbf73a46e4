/*
 * onStartCommand puts the service in the foreground, sets the running flag in the shared
 * AppController, and registers the service for both GPS and network fixes. Each fix then arrives
 * at onLocationChanged, which stores it. When SharedPref holds an id and both coordinates, it
 * measures the distance from that saved point and reports through ServerCalls.getNotify. onDestroy
 * clears the flag and the registration before asking the restart receiver to bring the service
 * back.
 */
package com.zalrilia.ptracking;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.zalrilia.ptracking.Models.GenericResponseForm;
import com.zalrilia.ptracking.restarter.RestartServiceBroadcastReceiver;
import com.zalrilia.ptracking.utilities.Notification;
import com.zalrilia.ptracking.utils.ServerCalls;

/**
 * Runs in the foreground and keeps AppController.location at the latest fix. With a saved record,
 * a fix farther than OUT_OF_RANGE_METERS from the place where it was confirmed tells the health
 * office. When destroyed it broadcasts Globals.RESTART_INTENT so it is brought back.
 */
public class TrackingService extends Service implements LocationListener {

    private static final String TAG = "TrackingService";
    private static final int NOTIFICATION_ID = 1;
    /**
     * The comparison below is strictly greater, so a fix exactly 100 m from the saved point still
     * counts as in range.
     */
    static final float OUT_OF_RANGE_METERS = 100;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // startForeground comes first because a service launched with startForegroundService must
        // enter the foreground promptly.
        startForeground(NOTIFICATION_ID, new Notification().setNotification(this,
                getString(R.string.app_name), "Tracking your location",
                android.R.drawable.ic_menu_mylocation));
        AppController.getInstance().isServiceRunning = true;

        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        try {
            // Both providers feed the same listener at most every 10000 ms with no minimum
            // distance, so a fix from either one overwrites AppController.location. Both calls
            // share one try, so if the GPS request throws, the network request is skipped too.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10000, 0, this);
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 10000, 0, this);
        } catch (SecurityException | IllegalArgumentException e) {
            Log.e(TAG, "no location updates", e);
        }
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    @Override
    public void onLocationChanged(Location location) {
        AppController.getInstance().location = location;

        SharedPref pref = new SharedPref(this);
        if (pref.GetId() == null || pref.GetLatitude() == null || pref.GetLongitude() == null) {
            return;
        }
        // The saved point is rebuilt as a Location so that distanceTo can measure. For example,
        // with a saved point of 31.5, 74.3, a fix at 31.5008 is about 89 m away and stays quiet. A
        // fix at 31.5010 is about 111 m away and sends the notify.
        Location home = new Location("");
        home.setLatitude(Double.parseDouble(pref.GetLatitude()));
        home.setLongitude(Double.parseDouble(pref.GetLongitude()));
        if (location.distanceTo(home) > OUT_OF_RANGE_METERS) {
            // Nothing remembers earlier reports, so each out-of-range fix sends its own request.
            // The answer is only logged.
            ServerCalls.getInstance().getNotify(pref.GetId(), new ServerCalls.OnCrResult() {
                @Override
                public void onSuccess(GenericResponseForm form) {
                    Log.i(TAG, "out of range sent: " + form.getMessages());
                }

                @Override
                public void onFailed(int code, String message) {
                    Log.e(TAG, "out of range not sent: " + message);
                }
            });
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The screen sees no running service until the receiver brings a new one up.
        AppController.getInstance().isServiceRunning = false;
        ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
        // From API 26 a manifest receiver only gets a broadcast addressed to it.
        sendBroadcast(new Intent(Globals.RESTART_INTENT).setClass(this, RestartServiceBroadcastReceiver.class));
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is started, never bound; returning null refuses binding.
        return null;
    }
}
