/*
 * OkHttp interceptor that adds a bearer token and fixed language and app-version headers to each
 * outgoing request. Before each request it asks an AuthAntecipado-backed AuthManager whether the
 * stored token is valid. If the token is not valid, it makes a blocking client_credentials call
 * through a separate Retrofit client and then saves the returned token and expiry. That token
 * client, built by InternalAntecipadoSession, has no interceptor of this kind, so the token
 * request does not pass back through here.
 */
package com.ixvalio.antecipadosdk.Services;

import android.content.Context;

import com.ixvalio.antecipadosdk.Manager.Authentication.AuthAntecipado;
import com.ixvalio.antecipadosdk.Manager.Authentication.AuthManager;
import com.ixvalio.antecipadosdk.Model.API.AntecipadoAPI.AntecipadoAccessToken;
import com.ixvalio.antecipadosdk.Model.API.AntecipadoAPI.AntecipadoDataTokenResponse;
import com.ixvalio.antecipadosdk.R;
import com.ixvalio.antecipadosdk.Services.API.AntecipadoOAuthAPI;
import com.ixvalio.antecipadosdk.Utils.ANLog;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class AntecipadoSession implements Interceptor {

    private static final String TAG = "AntecipadoSession";

    private final AuthManager authManager;
    private final Context mContext;

    public AntecipadoSession(Context mContext) {
        this.mContext = mContext;
        this.authManager = new AuthAntecipado(mContext);
    }

    public AuthManager getAuthManager() {
        return authManager;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // addHeader appends rather than replaces, so a request that already has an Authorization
        // header is sent with both.
        Request.Builder builder = request.newBuilder()
                .addHeader("Authorization", getAuthenticationToken())
                .addHeader("Accept-Language", "pt-BR")
                .addHeader("App-Version", "2.2.24");
        // The token lookup runs on the calling thread before proceed, so the first request after
        // expiry also waits for a full token round trip.
        return chain.proceed(builder.build());
    }

    /**
     * Returns "Bearer " plus the stored token. If the body is null or the status is not "success",
     * the previously stored token is sent unchanged. Any exception is logged and rethrown as an
     * IOException, so the request fails as a network error does.
     */
    private String getAuthenticationToken() throws IOException {
        try {
            if (!getAuthManager().isTokenValid()) {
                String encodedAuth = mContext.getString(R.string.antecipado_hash);

                // execute() blocks until the reply arrives; the body is the literal text
                // client_credentials sent with the multipart/form-data media type, and the
                // credential goes in a Basic header.
                retrofit2.Response<AntecipadoDataTokenResponse> response = getOAuthAPI().authorizationToken("Basic " + encodedAuth, RequestBody.create(MultipartBody.FORM, "client_credentials")).execute();
                AntecipadoDataTokenResponse basicTokenResponse = response.body();
                if (basicTokenResponse != null && "success".equals(basicTokenResponse.getStatus())) {
                    AntecipadoAccessToken accessToken = basicTokenResponse.getData();
                    // Both setters run before save(), so the token and its expiry are written
                    // together.
                    getAuthManager().setToken(accessToken.getAccess_token());
                    getAuthManager().setTokenExpirationDate(accessToken.getExpires_in());
                    getAuthManager().save();
                }
            }
            return "Bearer " + getAuthManager().getToken();
        } catch (Exception exception) {
            ANLog.createLog(ANLog.LogType.ERROR, TAG, "getAuthenticationToken()", exception);
            throw new IOException("getAuthenticationToken()", exception);
        }
    }

    private AntecipadoOAuthAPI getOAuthAPI() {
        return new InternalAntecipadoSession(mContext).createService(AntecipadoOAuthAPI.class);
    }

    private static class InternalAntecipadoSession extends ServiceBase {

        InternalAntecipadoSession(Context mContext) {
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
            return this.getContext().getString(R.string.api_antecipado) + this.getContext().getString(R.string.antecipado_version);
        }

        @Override
        public OkHttpClient.Builder getHttpClientBuilder() {
            return super.getHttpClientBuilder();
        }
    }
}
