/*
 * Builds, but does not post, a notification whose tap opens MainActivity. The one public method
 * lazily creates a PendingIntent on first use and keeps it in the instance, so later calls reuse
 * it whatever context they pass. On Android O and newer it registers a low-importance channel
 * before building. On older versions it builds with minimum priority instead, since channels do
 * not exist there.
 */
package com.zalrilia.ptracking.utilities;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.zalrilia.ptracking.MainActivity;
import com.zalrilia.ptracking.R;

public class Notification{

    /**
     * Cached tap action: null until the first setNotification call, then shared by every
     * notification this instance builds.
     */
    private PendingIntent notificationPendingIntent;

    public android.app.Notification
    setNotification(Context context, String title, String message,
                    int smallIcon)                              //Set up a pending intent in case there is none
    {

        if(notificationPendingIntent == null)
        {
            Intent notificationIntent = new Intent(context, MainActivity.class);
            // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity and drops activities above
            // it, rather than stacking a new instance.
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            notificationPendingIntent = PendingIntent.getActivity(context, 0,
                    notificationIntent,
                    0);
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        android.app.Notification notification;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String id = "com.zalrilia.ptracking";
            // Creating a channel with an existing id again on each call is harmless, and this id
            // must match the one given to the builder below.
            NotificationChannel channel = new NotificationChannel(id, "Emergency Info Notification", NotificationManager.IMPORTANCE_LOW);
            channel.setDescription("");
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(context, id);

            // getSystemService may return null, and then channel registration is skipped while the
            // notification is still built and returned.
            if (notificationManager != null)
            {
                notificationManager.createNotificationChannel(channel);
            }

            notification = mBuilder
                    .setSmallIcon(smallIcon)
                    .setColor(ContextCompat.getColor(context, R.color.colorAccent))
                    .setContentTitle(title)
                    .setContentText(message)
                    .setContentIntent(notificationPendingIntent)
                    .build();


        } else {
            // Both pre-O paths pass a channel id that those versions ignore, and PRIORITY_MIN
            // takes the place of channel importance.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                notification = new NotificationCompat.Builder(context, "channel")
                        .setSmallIcon(smallIcon)
                        .setContentTitle(title)
                        .setContentText(message)
                        .setPriority(NotificationCompat.PRIORITY_MIN)
                        .setContentIntent(notificationPendingIntent)
                        .build();

            }
            else {
                notification = new NotificationCompat.Builder(context, "channel")
                        .setSmallIcon(smallIcon)
                        .setContentTitle(title)
                        .setContentText(message)
                        .setPriority(NotificationCompat.PRIORITY_MIN)
                        .setContentIntent(notificationPendingIntent)
                        .build();
            }

        }

        return notification;

    }

}
