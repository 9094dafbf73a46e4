package com.zalrilia.ptracking;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class ProcessMainClass {

    /**
     * Starts the tracking service; from API 26 as a foreground service, which it turns into
     * itself when it starts.
     */
    public void launchService(Context context) {
        Intent intent = new Intent(context, TrackingService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }
}
