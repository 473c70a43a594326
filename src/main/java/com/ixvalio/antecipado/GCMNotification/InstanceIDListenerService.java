/*
 * When the push token is refreshed, drops the current push registration and starts PushService,
 * which fetches a new token and registers it.
 */
package com.ixvalio.antecipado.GCMNotification;

import android.content.Intent;

import com.ixvalio.antecipadosdk.GCMNotification.AntecipadoPushRegistration;

public class InstanceIDListenerService extends com.google.android.gms.iid.InstanceIDListenerService {
    @Override public void onTokenRefresh() {
        AntecipadoPushRegistration.unregisterPush(this);
        Intent intent = new Intent(this, PushService.class);
        startService(intent);
    }

}
