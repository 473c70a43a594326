/*
 * Background IntentService that handles each queued intent in turn. It fetches an instance ID
 * token for the sender ID held in resources and passes it to the SDK's push registration. A failed
 * fetch is only logged.
 */
package com.ixvalio.antecipado.GCMNotification;

import android.app.IntentService;
import android.content.Intent;

import com.ixvalio.antecipado.R;
import com.ixvalio.antecipadosdk.GCMNotification.AntecipadoPushRegistration;
import com.ixvalio.antecipadosdk.Utils.ANLog;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

public class PushService extends IntentService {

    private static final String TAG = "PushService";

    public PushService() {
        super(TAG);
    }

    @Override protected void onHandleIntent(Intent intent) {
        // Locking on the shared constant string means token fetch and registration run one at a
        // time across every PushService in the process.
        synchronized (TAG) {
            InstanceID instanceID = InstanceID.getInstance(this);
            String token;
            try {
                token = instanceID.getToken(
                    getString(R.string.GCM_SENDER_ID), GoogleCloudMessaging.INSTANCE_ID_SCOPE, null
                );
                AntecipadoPushRegistration.registerPushToken(this, token);
            } catch (IOException e) {
                // On IOException no token is registered and nothing is retried here, so a later
                // token refresh has to start the service again.
                ANLog.createLog(ANLog.LogType.ERROR, TAG, "handeIntent", e);
            }
        }
    }
}
