/*
 * Posts a notification that opens the given Intent when tapped. The short overload always uses
 * NOTIFICATION_ID, so each post through it replaces the previous one instead of stacking. Pass
 * distinct ids to keep several notifications visible.
 */
package com.ixvalio.androidcommon.helpers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class NotifyHelper {
    private static final int NOTIFICATION_ID = 100501;

    public static void postNotificationIntent(Context context,
                                              int smallIcon,
                                              String title,
                                              String text,
                                              Intent intent) {
        postNotificationIntent(context, smallIcon, title, text, intent, NOTIFICATION_ID);
    }

    public static void postNotificationIntent(Context context,
                                              int smallIcon,
                                              String title,
                                              String text,
                                              Intent intent,
                                              int notificationId) {
        // setFlags replaces any flags already on the caller's intent. SINGLE_TOP reuses the
        // activity when it is already at the top.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // With request code 0 and FLAG_UPDATE_CURRENT, an existing matching PendingIntent has its
        // extras overwritten instead of a new one being created.
        PendingIntent pendingIntent = PendingIntent.getActivities(context, 0, new Intent[] { intent }, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification = new Notification.Builder(context)
                .setSmallIcon(smallIcon)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent).build();

        // Sound and lights are ORed into the defaults after build, which keeps any defaults build
        // already set.
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_LIGHTS;

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notificationId, notification);
    }
}
