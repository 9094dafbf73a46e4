/*
 * Stand-in for the permissions library of this package, which Maven Central does not serve:
 * written from the app's calls, with only the members it uses.
 */
package com.nabinbhandari.android.permissions;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * Asks Android for the permissions Permissions.check found missing, then tells its handler which
 * are still denied.
 */
public class PermissionsActivity extends Activity {

    static final String EXTRA_PERMISSIONS = "permissions";
    private static final int REQUEST_CODE = 6739;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestPermissions(getIntent().getStringArrayExtra(EXTRA_PERMISSIONS), REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        ArrayList<String> denied = new ArrayList<>();
        for (String permission : getIntent().getStringArrayExtra(EXTRA_PERMISSIONS)) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        finish();
        PermissionHandler handler = Permissions.handler;
        Permissions.handler = null;
        if (denied.isEmpty()) {
            handler.onGranted();
        } else {
            handler.onDenied(Permissions.context, denied);
        }
    }
}
