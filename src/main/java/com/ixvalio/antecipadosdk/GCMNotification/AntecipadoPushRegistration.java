/*
 * Keeps the device's push token in default shared preferences under "tokenDevice" and keeps it in
 * step with the push API. registerPushToken stores a token it is given, sendPushAPI later reads
 * that token and registers it for the current account, and unregisterPush asks the API to drop it
 * and then removes it locally. The first two methods hold a lock on the TAG constant, so they do
 * not interleave with each other; unregisterPush takes no lock. Network calls are enqueued, and
 * their results are only logged.
 */
package com.ixvalio.antecipadosdk.GCMNotification;

import android.content.Context;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.util.Log;

import com.ixvalio.antecipadosdk.Model.API.BaseAPI.ResponseDefault;
import com.ixvalio.antecipadosdk.Model.API.DeviceModel;
import com.ixvalio.antecipadosdk.Model.API.PushAPI.PushTokenRequest;
import com.ixvalio.antecipadosdk.Model.API.PushAPI.PushUnregisterRequest;
import com.ixvalio.antecipadosdk.Model.User;
import com.ixvalio.antecipadosdk.Services.AntecipadoNewService;
import com.ixvalio.antecipadosdk.Utils.ANUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AntecipadoPushRegistration {

    private static final String TAG = "PushRegistration";

    public static void registerPushToken(@NonNull Context context, @NonNull String token) {
        synchronized (TAG) {
            // The @NonNull annotation does not check anything at run time; only the empty string
            // is rejected here, with a log line and no change to the stored value.
            if (token.isEmpty()) {
                Log.e(TAG, "Parameter token is empty");
                return;
            }
            // Any previous token is removed before the new one is written.
            String tokenDevice = getTokenDevice(context);
            if(tokenDevice != null) {
                clearTokenDevice(context);
            }

            setTokenDevice(context, token);
        }
    }

    /**
     * Sends nothing unless a token has been stored first and an account is signed in; an empty
     * stored token also counts as none.
     */
    public static void sendPushAPI(final Context context) {
        try {
            synchronized (TAG) {
                final String pushToken = getTokenDevice(context);
                User account = User.getAccount();
                if(account != null && pushToken != null && !pushToken.isEmpty()) {
                    final PushTokenRequest pushRequest = new PushTokenRequest();
                    pushRequest.setUserID(account.getUserID());
                    pushRequest.setToken(pushToken);
                    pushRequest.setDomain(ANUtils.getPackageName(context));
                    pushRequest.setEnvironment("P");
                    pushRequest.setDevice(new DeviceModel(context));

                    // Only the request is sent here; the outcome reaches only the log.
                    AntecipadoNewService.getPushAPI(context).register(pushRequest).enqueue(new Callback<ResponseDefault>() {
                        @Override
                        public void onResponse(Call<ResponseDefault> call, Response<ResponseDefault> response) {
                            if (!response.isSuccessful()) {
                                Log.e(TAG, "Antecipado Push register fail");
                            } else {
                                Log.d(TAG, "Antecipado Push register success.\nTOKEN: " + pushToken);
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseDefault> call, Throwable t) {
                            Log.e(TAG, "Antecipado Push register fail", t.getCause());
                        }
                    });
                }
            }
        } catch(Exception ex) {
            Log.e(TAG, "Antecipado Send Push", ex);
        }
    }

    /**
     * With a stored token the API is asked to drop that token; without one, it gets a
     * PushUnregisterRequest built from the context.
     */
    public static void unregisterPush(final Context context) {
        String tokenDevice = getTokenDevice(context);
        if(tokenDevice != null) {
            AntecipadoNewService.getPushAPI(context).unregister(tokenDevice).enqueue(new Callback<ResponseDefault>() {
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
        // The local token is removed right after the call is enqueued, without waiting for the
        // response, so nothing stays stored even when the unregister fails.
        clearTokenDevice(context);
    }

    private static String getTokenDevice(final Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("tokenDevice", null);
    }

    private static void setTokenDevice(final Context context, final String token) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("tokenDevice", token).apply();
    }

    private static void clearTokenDevice(final Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove("tokenDevice").apply();
    }
}
