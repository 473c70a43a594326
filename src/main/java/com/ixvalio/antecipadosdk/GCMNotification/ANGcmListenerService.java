/*
 * Turns each incoming GCM message into a local notification that opens ANHomeActivity carrying the
 * message text. onMessageReceived builds the notification before it calls the superclass.
 */
package com.ixvalio.antecipadosdk.GCMNotification;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ixvalio.antecipadosdk.Activity.ANHomeActivity;
import com.ixvalio.antecipadosdk.Notification.ANNotificationManager;
import com.google.android.gms.gcm.GcmListenerService;

public class ANGcmListenerService extends GcmListenerService {

    public static final String MESSAGE_BUNDLE = "com.ixvalio.antecipadosdk.GCMNotification.ANGcmListenerService.MESSAGE_BUNDLE";

    private static final String TAG = "ANGcmListenerService";

    @Override
    public void onCreate() {
        super.onCreate();
        LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onMessageReceived(String from, Bundle data) {
        setNotification(data);

        super.onMessageReceived(from, data);
    }

    private void setNotification(Bundle bundle) {

        Log.i(TAG, "NOTIFICATION: " + bundle.toString());

        // "text" is read first; "message" is used only when "text" is missing or blank.
        String msg = bundle.getString("text", null);
        if(msg == null || msg.trim().length() <= 0) {
            msg = bundle.getString("message", null);
        }

        // A message that is blank after trimming produces no notification.
        if(msg != null && msg.trim().length() > 0) {

            Intent appIntent = new Intent(ANGcmListenerService.this, ANHomeActivity.class);
            Bundle pushBundle = new Bundle();
            // The home activity can read the text under MESSAGE_BUNDLE.
            pushBundle.putString(MESSAGE_BUNDLE, msg);
            appIntent.putExtras(pushBundle);

            // Every message uses the same id 6565.
            new ANNotificationManager(ANGcmListenerService.this).showNotification(6565, msg, appIntent, null);
        }
    }
}
