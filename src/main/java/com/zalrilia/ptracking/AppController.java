package com.zalrilia.ptracking;

import android.location.Location;

/**
 * State shared by the screen and the tracking service: the latest fix, and whether the service
 * runs.
 */
public class AppController {

    private static AppController instance;

    public Location location;
    public boolean isServiceRunning = false;

    public static AppController getInstance() {
        if (instance == null) {
            instance = new AppController();
        }
        return instance;
    }
}
