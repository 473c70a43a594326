/*
 * Account helpers built around the locally stored user that User.getAccount() returns. Being
 * logged in just means that account exists, and logout clears it, removes the push registration
 * and returns to the intro screen. userIsActive and updateProfileUser call the user API
 * asynchronously through Retrofit. Their callbacks log failures, save refreshed user data, or on a
 * server status error show an alert whose dismissal logs out. Both network helpers do nothing when
 * no user is stored, and forceLoging opens the login screen when one is needed.
 */
package com.ixvalio.antecipadosdk;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.ixvalio.androidcommon.helpers.AlertHelper;
import com.ixvalio.antecipadosdk.Activity.ANIntroActivity;
import com.ixvalio.antecipadosdk.Activity.ANLoginActivity;
import com.ixvalio.antecipadosdk.GCMNotification.AntecipadoPushRegistration;
import com.ixvalio.antecipadosdk.Model.API.BaseAPI.ResponseDefault;
import com.ixvalio.antecipadosdk.Model.API.BaseAPI.ResponseError;
import com.ixvalio.antecipadosdk.Model.API.UserAPI.UserDataResponse;
import com.ixvalio.antecipadosdk.Model.User;
import com.ixvalio.antecipadosdk.Services.AntecipadoNewService;
import com.ixvalio.antecipadosdk.Services.CampaignService;
import com.ixvalio.antecipadosdk.Utils.ANLog;
import com.ixvalio.antecipadosdk.Utils.BitmapHelper;
import com.ixvalio.antecipadosdk.Utils.PermissionHelper;
import com.squareup.picasso.Picasso;

import java.io.File;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AntecipadoAccount {

    private static final String TAG = "AntecipadoAccount";
    private final Context mContext;
    /**
     * Request code that updateProfileUser passes to requestPermissions, so a host activity can
     * recognise this request in its permission result callback.
     */
    public static final int ACCOUNT_REQUEST_PERMISSION = 201;

    public AntecipadoAccount(Context context) {
        this.mContext = context;
    }

    /**
     * Checks only for a stored account and makes no server call.
     */
    public static boolean isLogged() {
        return User.getAccount() != null;
    }

    public void logout() {
        logout(mContext);
    }

    /**
     * The local user is cleared before the push registration is removed and the intro screen
     * opened. With FLAG_ACTIVITY_CLEAR_TOP, if ANIntroActivity is already in the task, the
     * activities above it are cleared instead of a new copy being stacked on top.
     */
    public static void logout(Context context) {
        User.logout();
        AntecipadoPushRegistration.unregisterPush(context);
        Intent intent = new Intent(context.getApplicationContext(), ANIntroActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * Returns at once when no one is logged in, which also keeps User.getAccount() non-null for
     * the request below. A successful response is only logged. An error body that cannot be
     * parsed, or whose status is not an error, leaves the user logged in.
     */
    public static void userIsActive(@NonNull final Activity activity) {
        if (!isLogged()) {
            return;
        }

        Call<ResponseDefault> call = AntecipadoNewService.getUserAPI(activity).getUserIsActive(User.getAccount().getUserID());
        call.enqueue(new Callback<ResponseDefault>() {
            @Override public void onResponse(Call<ResponseDefault> call, Response<ResponseDefault> response) {
                if (response.isSuccessful()) {
                    ANLog.createLog(ANLog.LogType.INFO, TAG, "User Is Active");
                } else {
                    try {
                        ResponseError responseError = ResponseError.getErrorBodyFromResponse(response);
                        if (responseError != null) {
                            final String errorMgs = "userIsActive() message:: " + responseError.getMessage();
                            ANLog.createLog(ANLog.LogType.ERROR, TAG, errorMgs);

                            // Only a status error forces logout, and the logout and the finishing
                            // of the activity run when the alert is dismissed, not when it is
                            // shown.
                            if (responseError.isStatusError()) {
                                final String title = "Atenção";
                                final String message = activity.getString(R.string.message_checkuser_invalid);

                                AlertHelper.show(activity, title, message)
                                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override public void onDismiss(DialogInterface dialog) {
                                        logout(activity);
                                        activity.finish();
                                    }
                                });

                            }
                        }
                    } catch (Exception e) {
                        ANLog.createLog(ANLog.LogType.ERROR, TAG, "userIsActive()", e);
                    }
                }
            }

            @Override public void onFailure(Call<ResponseDefault> call, Throwable t) {
                ANLog.createLog(ANLog.LogType.ERROR, TAG, "userIsActive()", t);
            }
        });
    }


    /**
     * Does nothing without a stored user, and the activity must be an AppCompatActivity because of
     * the cast. Missing permissions are requested under ACCOUNT_REQUEST_PERMISSION and nothing is
     * fetched. Otherwise the profile and image requests start together and may finish in either
     * order.
     */
    public static void updateProfileUser(Activity activity) {
        User user = User.getAccount();
        if (user != null) {
            String[] permissions = PermissionHelper.checkSelfPermissions((AppCompatActivity) activity, new String[]{
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    android.Manifest.permission.INTERNET});

            // An empty array from checkSelfPermissions is taken to mean both permissions are
            // already granted.
            boolean hasPermission = permissions.length == 0;

            if (hasPermission) {
                getUserProfile(activity, user);
                getUserImage(activity, user);
            } else {
                ActivityCompat.requestPermissions(activity, permissions, ACCOUNT_REQUEST_PERMISSION);
            }
        }
    }

    /**
     * Saves the server copy of the user only when the HTTP call succeeds, the body status is
     * success and data is present. Any other outcome leaves the stored account as it was and at
     * most writes a log entry. Exceptions inside the callback, such as a missing body, are caught
     * and logged.
     */
    private static void getUserProfile(Context context, final User user) {
        Call<UserDataResponse> call = AntecipadoNewService.getUserAPI(context).getUserProfile(user.getUserID());
        call.enqueue(new Callback<UserDataResponse>() {
            @Override public void onResponse(Call<UserDataResponse> call, Response<UserDataResponse> response) {
                try {
                    if (response.isSuccessful()) {
                        if (response.body().isStatusSuccess() && response.body().getData() != null) {
                            User userWithAllDetails = User.migrateFromBaseUser(response.body().getData());
                            userWithAllDetails.save();
                        }
                    } else {
                        ANLog.createLog(ANLog.LogType.ERROR, TAG, "getUserProfile (Failure)");
                    }
                } catch (Exception e) {
                    ANLog.createLog(ANLog.LogType.ERROR, TAG, "getUserProfile (Exception)", e);
                }
            }

            @Override public void onFailure(Call<UserDataResponse> call, Throwable t) {
                ANLog.createLog(ANLog.LogType.ERROR, TAG, "getUserProfile (Failure)", t.getCause());
            }
        });

    }

    /**
     * Builds the image URL from two string resources and the user id, so user id 42 gives
     * api_antecipado + antecipado_version + "/user/42/image", and loads it with the authenticated
     * Picasso instance.
     */
    private static void getUserImage(Context context, final User user) {
        final Picasso picassoAuthenticated = CampaignService.getPicassoAuthenticated(context);
        final String url = context.getString(R.string.api_antecipado)
                + context.getString(R.string.antecipado_version) + "/user/" + user.getUserID() + "/image";

        /**
         * Request image of profile in the server.
         * Picasso loads asynchronously, so the image is loaded into an
         * off-screen ImageView and read back from it in the callback.
         */
        final ImageView virtualView = new ImageView(context);
        picassoAuthenticated.load(url).into(virtualView, new com.squareup.picasso.Callback() {
            @Override public void onSuccess() {
                BitmapDrawable bmpDrawable = (BitmapDrawable) virtualView.getDrawable();
                Bitmap bitmap = bmpDrawable.getBitmap();

                if (bitmap != null) {
                    try {
                        // The bitmap is written under the fixed name image_profile. A null file
                        // means nothing is saved and the account keeps its old photo.
                        File file = BitmapHelper.save(bitmap, "image_profile");
                        if (file != null) {
                            // Only the file name is stored, not a path. The photo is set on the
                            // account as it is stored now, so a profile saved meanwhile is kept.
                            User account = User.getAccount();
                            account.photo = file.getName();
                            account.save();
                        }
                    } catch (Exception e) {
                        ANLog.createLog(ANLog.LogType.ERROR, TAG, "getImage (Exception)", e);
                    }
                }
            }

            @Override public void onError(Exception e) {
                ANLog.createLog(ANLog.LogType.ERROR, TAG, "getImage (Failure)", e);
            }
        });
    }

    /**
     * Returns true when a user is stored. Otherwise it starts ANLoginActivity with the boolean
     * extra force set to true and returns false, so the caller should stop whatever needed a
     * login.
     */
    public static boolean forceLoging(Context context) {
        if (isLogged()) {
            return true;
        } else {
            Intent intentLogin = new Intent(context, ANLoginActivity.class);
            intentLogin.putExtra("force", true);
            context.startActivity(intentLogin);
            return false;
        }
    }
}
