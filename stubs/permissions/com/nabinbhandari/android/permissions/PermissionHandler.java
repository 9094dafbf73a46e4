/*
 * Stand-in for the permissions library of this package, which Maven Central does not serve:
 * written from the app's calls, with only the members it uses.
 */
package com.nabinbhandari.android.permissions;

import android.content.Context;

import java.util.ArrayList;

/**
 * Told the outcome of Permissions.check.
 */
public interface PermissionHandler {

    void onGranted();

    void onDenied(Context context, ArrayList<String> deniedPermissions);
}
