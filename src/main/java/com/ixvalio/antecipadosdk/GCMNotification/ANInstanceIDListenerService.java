/*
 * When the instance ID token is refreshed, unregisters and clears the stored token, then starts
 * AntecipadoPushService to fetch and register a new one.
 */
package com.ixvalio.antecipadosdk.GCMNotification;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

@Deprecated
public class ANInstanceIDListenerService extends InstanceIDListenerService {

    @Override
    public void onTokenRefresh() {
        AntecipadoPushService.logoutRegistration(this);

        final Intent registrationService = new Intent(this, AntecipadoPushService.class);
        startService(registrationService);
    }
}
