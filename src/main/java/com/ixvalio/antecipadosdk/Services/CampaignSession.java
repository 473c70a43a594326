/*
 * OkHttp interceptor that adds a bearer token to every campaign request. When the
 * AuthCampaign-backed AuthManager reports the stored token invalid, it builds Basic credentials
 * from the AntecipadoConfig app id and secret. It then fetches a new token through a separate
 * Retrofit client on the campaign host and saves the token and its expiry before the request goes
 * out. That token client has no such interceptor, so the token request does not re-enter this one.
 */
package com.ixvalio.antecipadosdk.Services;

import android.content.Context;
import android.util.Base64;

import com.ixvalio.antecipadosdk.AntecipadoConfig;
import com.ixvalio.antecipadosdk.Manager.Authentication.AuthCampaign;
import com.ixvalio.antecipadosdk.Manager.Authentication.AuthManager;
import com.ixvalio.antecipadosdk.Model.API.CampaignAPI.CampaignTokenResponse;
import com.ixvalio.antecipadosdk.R;
import com.ixvalio.antecipadosdk.Services.API.CampaignOAuthAPI;
import com.ixvalio.antecipadosdk.Utils.ANLog;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class CampaignSession implements Interceptor {

    private static final String TAG = "CampaignSession";

    private final AuthManager authManager;
    private final Context mContext;

    public CampaignSession(Context mContext) {
        this.mContext = mContext;
        this.authManager = new AuthCampaign(mContext);
    }

    public AuthManager getAuthManager() {
        return authManager;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder builder = request.newBuilder()
                .addHeader("Authorization", getAuthenticationToken());
        return chain.proceed(builder.build());
    }

    private String getAuthenticationToken() throws IOException {
        try {
            if (!getAuthManager().isTokenValid()) {

                // trim() drops the line break that Base64.DEFAULT puts at the end of its output,
                // which would otherwise end up inside the header value.
                String encodedAuth = getDigest().trim();

                // Blocking call. Retrofit returns a null body for a non-2xx reply, so in that case
                // nothing is saved and the old token is still sent.
                CampaignTokenResponse response = getOAuthAPI().authorizationToken("Basic " + encodedAuth).execute().body();
                if (response != null) {
                    getAuthManager().setToken(response.getAccess_token());
                    getAuthManager().setTokenExpirationDate(response.getExpires_in());
                    getAuthManager().save();
                }
            }
            // If the refresh did not happen, the previously stored token is still sent. Any
            // exception is logged and rethrown as an IOException, so the request fails as a
            // network error does.
            return "Bearer " + getAuthManager().getToken();
        } catch (Exception exception) {
            ANLog.createLog(ANLog.LogType.ERROR, TAG, "getAuthenticationToken()", exception);
            throw new IOException("getAuthenticationToken()", exception);
        }
    }

    private CampaignOAuthAPI getOAuthAPI() {
        return new InternalCampaignSession(mContext).createService(CampaignOAuthAPI.class);
    }

    /**
     * Example: id "abc" and secret "xyz" give "abc:xyz", which encodes to "YWJjOnh5eg==" followed
     * by a line break. getBytes() uses the platform default charset, which is UTF-8 on Android.
     */
    private String getDigest() {
        final AntecipadoConfig config = AntecipadoConfig.getInstance();

        // This exception is caught and logged in getAuthenticationToken, which then throws an
        // IOException.
        if (config.getAntecipadoAppId() == null || config.getAntecipadoAppSecret() == null) {
            throw new NullPointerException("Antecipado AppID or Antecipado App Secret not found!");
        }

        String digest = config.getAntecipadoAppId() + ":" + config.getAntecipadoAppSecret();
        return Base64.encodeToString(digest.getBytes(), Base64.DEFAULT);
    }

    private static class InternalCampaignSession extends ServiceBase {

        InternalCampaignSession(Context mContext) {
            super(mContext);
        }

        @Override
        protected Retrofit.Builder buildService() {
            Retrofit.Builder restAdapterBuilder = super.buildService();
            restAdapterBuilder.addConverterFactory(GsonConverterFactory.create());
            return restAdapterBuilder;
        }

        @Override
        public String getBaseHost() {
            return this.getContext().getString(R.string.api_campanhas);
        }

        @Override
        public OkHttpClient.Builder getHttpClientBuilder() {
            return super.getHttpClientBuilder();
        }
    }
}
