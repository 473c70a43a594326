/*
 * Fetches a GCM token through InstanceID on the IntentService worker thread and, when an account
 * is signed in, stores it under "tokenDevice" and registers it with the push API.
 * logoutRegistration is the reverse step: ANInstanceIDListenerService calls it before it starts
 * this service again. It uses the same preference key as AntecipadoPushRegistration, so both
 * classes see the same stored token.
 */
package com.ixvalio.antecipadosdk.GCMNotification;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.ixvalio.antecipadosdk.Model.API.BaseAPI.ResponseDefault;
import com.ixvalio.antecipadosdk.Model.API.DeviceModel;
import com.ixvalio.antecipadosdk.Model.API.PushAPI.PushTokenRequest;
import com.ixvalio.antecipadosdk.Model.API.PushAPI.PushUnregisterRequest;
import com.ixvalio.antecipadosdk.Model.User;
import com.ixvalio.antecipadosdk.Services.AntecipadoNewService;
import com.ixvalio.antecipadosdk.Utils.ANLog;
import com.ixvalio.antecipadosdk.Utils.ANUtils;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@Deprecated
public class AntecipadoPushService extends IntentService {
    private static final String TAG = "RegistrationService";
    private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    public AntecipadoPushService() {
        // IntentService uses this name for its worker thread.
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        synchronized (TAG) {
            InstanceID instanceID = InstanceID.getInstance(this);
            try {
                Log.i(TAG, "Register Push");
                // getToken blocks on the network; an IOException is logged and nothing is stored
                // or registered.
                String token = instanceID.getToken(SENDER_ID, GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
                ANLog.createLog(ANLog.LogType.DEBUG, TAG, token);
                registrationPushToken(this, token);
            } catch(IOException ex) {
                ANLog.createLog(ANLog.LogType.ERROR, TAG, "handeIntent", ex);
            }
        }
    }

    private static void registrationPushToken(Context context, String token) {
        User account = User.getAccount();
        // Without an account the fetched token is dropped and the preferences stay unchanged.
        if(account != null && token != null && !token.isEmpty()) {
            // The token is stored before the request is sent, so logoutRegistration can still find
            // it if the register call fails.
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("tokenDevice", token).apply();

            // Builds the same request fields as AntecipadoPushRegistration.sendPushAPI.
            final PushTokenRequest pushRequest = new PushTokenRequest();
            pushRequest.setUserID(account.getUserID());
            pushRequest.setToken(token);
            pushRequest.setDomain(ANUtils.getPackageName(context));
            pushRequest.setEnvironment("P");
            pushRequest.setDevice(new DeviceModel(context));

            AntecipadoNewService.getPushAPI(context).register(pushRequest).enqueue(new Callback<ResponseDefault>() {
                @Override
                public void onResponse(Call<ResponseDefault> call, Response<ResponseDefault> response) {
                    if (!response.isSuccessful()) {
                        Log.e(TAG, "Push register fail");
                    } else {
                        Log.d(TAG, "Push register success.\nTOKEN: " + token);
                    }
                }

                @Override
                public void onFailure(Call<ResponseDefault> call, Throwable t) {
                    Log.e(TAG, "Push register fail", t.getCause());
                }
            });
        }
    }

    /**
     * Follows the same steps as AntecipadoPushRegistration.unregisterPush: it unregisters by the
     * stored token, or by a PushUnregisterRequest built from the context when no token is stored.
     */
    public static void logoutRegistration(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        String token = sharedPreferences.getString("tokenDevice", null);
        if(token != null) {
            AntecipadoNewService.getPushAPI(context).unregister(token).enqueue(new Callback<ResponseDefault>() {
                @Override
                public void onResponse(Call<ResponseDefault> call, Response<ResponseDefault> response) {
                    if (!response.isSuccessful()) {
                        Log.d(TAG, "Push unregister fail (1)");
                    } else {
                        Log.d(TAG, "Push unregister success (1)");
                    }
                }

                @Override
                public void onFailure(Call<ResponseDefault> call, Throwable t) {
                    Log.d(TAG, "Push unregister fail (1)", t.getCause());
                }
            });
        } else {
            AntecipadoNewService.getPushAPI(context).unregister(new PushUnregisterRequest(context)).enqueue(new Callback<ResponseDefault>() {
                @Override
                public void onResponse(Call<ResponseDefault> call, Response<ResponseDefault> response) {
                    if (!response.isSuccessful()) {
                        Log.d(TAG, "Push unregister fail (2)");
                    } else {
                        Log.d(TAG, "Push unregister success (2)");
                    }
                }

                @Override
                public void onFailure(Call<ResponseDefault> call, Throwable t) {
                    Log.d(TAG, "Push unregister fail (2)", t.getCause());
                }
            });
        }
        // Removed right after the request is enqueued, whatever the response turns out to be.
        sharedPreferences.edit().remove("tokenDevice").apply();
    }
}
