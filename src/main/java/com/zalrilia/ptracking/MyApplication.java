/*
 * Custom Application class whose onCreate adds nothing beyond the framework's.
 */
package com.zalrilia.ptracking;

import android.app.Application;

public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
