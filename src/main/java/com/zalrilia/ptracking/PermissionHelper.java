package com.zalrilia.ptracking;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * Static permission helpers. Below API 23 permissions are granted at install time, so every check
 * returns true and every request does nothing.
 */
public class PermissionHelper {

    /**
     * The request codes are distinct so a result handler can tell the requests apart.
     */
    public static final int CAMERA_PERMISSION_CODE = 11;
    public static final int LOCATION_PERMISSION_CODE = 111;
    public static final int PHONE_STATE_PERMISSION_CODE = 333;

    /**
     * The batch request reports under this code, not under the individual codes above.
     */
    private static final int ALL_PERMISSIONS_CODE = 31;

    /*
     ################################
         Check for Camera Permission
     ################################
     */
    public static boolean checkCameraPermission(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (activity.checkSelfPermission(Manifest.permission.CAMERA) !=
                    PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /*
    ################################
      Request Camera Permission
    ################################
    */
    public static void requestCameraPermission(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermissions(
                    new String[]{Manifest.permission.CAMERA},
                    CAMERA_PERMISSION_CODE);
        }
    }


    public static void requestReadPhoneStatePermission(Activity activity){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, PHONE_STATE_PERMISSION_CODE);
        }
    }


    /**
     * Checks if READ_PHONE_STATE permission is granted.
     *
     * @param activity The current activity context.
     * @return true if permission is granted, false otherwise.
     */
    public static boolean checkReadPhoneStatePermission(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return activity.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
        }
        return true;
    }

    /**
     * Checks if fine location permission is granted.
     *
     * @param activity The current activity context.
     * @return true if the location permission is granted, false otherwise.
     */
    public static boolean checkLocationPermission(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return (activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) ==
                    PackageManager.PERMISSION_GRANTED);
        }
        return true;
    }

    /**
     * Requests location permission from the user.
     *
     * @param activity The current activity context.
     */
    public static void requestLocationPermission(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION_CODE);
        }
    }

    /**
     * Checks for and requests all unasked permissions
     * (phone state, camera and fine location).
     *
     * @param activity The current activity context.
     * @return The number of permissions requested.
     */
    public static int requestAllUnaskedPermissions(Activity activity) {
        // Nothing can be requested before API 23, so 0 is reported.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return 0;
        }

        List<String> permissionsToRequest = new ArrayList<>();
        // Always equals the size of permissionsToRequest.
        int countRequested = 0;

        // Any permission not currently granted is included, whether or not it was asked for
        // before.
        if (!checkReadPhoneStatePermission(activity)) {
            permissionsToRequest.add(Manifest.permission.READ_PHONE_STATE);
            countRequested++;
        }

        if (!checkCameraPermission(activity)) {
            permissionsToRequest.add(Manifest.permission.CAMERA);
            countRequested++;
        }

        if (!checkLocationPermission(activity)) {
            permissionsToRequest.add(Manifest.permission.ACCESS_FINE_LOCATION);
            countRequested++;
        }

        // Returns without calling requestPermissions when everything is already granted.
        if (permissionsToRequest.size() == 0)
            return 0;

        // Sends one combined request in the order phone state, camera, fine location.
        activity.requestPermissions(permissionsToRequest.toArray(new String[permissionsToRequest.size()]), ALL_PERMISSIONS_CODE);
        return countRequested;
    }

}
