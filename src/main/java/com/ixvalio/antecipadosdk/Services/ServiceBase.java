/*
 * Template for this package's Retrofit clients. Subclasses supply the base host and may override
 * the Gson, Retrofit and OkHttp builder hooks, and createService runs buildService, builds
 * Retrofit and creates the API proxy. buildService adds the trailing slash, gets the client from
 * getHttpClientBuilder and, in debug mode, adds body-level logging.
 */
package com.ixvalio.antecipadosdk.Services;

import android.content.Context;
import android.support.annotation.NonNull;

import com.ixvalio.antecipadosdk.AntecipadoConfig;
import com.ixvalio.antecipadosdk.Utils.ANLog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;

abstract class ServiceBase {

    private static final String TAG = ServiceBase.class.getName();

    private final Context mContext;

    ServiceBase(Context mContext) {
        this.mContext = mContext;
    }

    protected abstract String getBaseHost();

    GsonBuilder buildGson() {
        // Gson built from this reads and writes only fields marked @Expose.
        return new GsonBuilder().excludeFieldsWithoutExposeAnnotation();
    }

    Retrofit.Builder buildService() {
        String baseHost = getBaseHost();
        // Retrofit rejects a base URL without a trailing slash, so a host ending in "v2" becomes
        // "v2/".
        baseHost = (baseHost.endsWith("/")) ? baseHost : baseHost + "/";

        ANLog.createLog(ANLog.LogType.INFO,TAG,"URL Base: "+ baseHost);

        OkHttpClient.Builder clientBuilder = getHttpClientBuilder();

        // The logger is added after the subclass interceptors, so it logs each request with the
        // auth headers already added.
        if (AntecipadoConfig.getInstance().isDebug()) {
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            clientBuilder.addInterceptor(loggingInterceptor);
        }

        OkHttpClient httpClient = clientBuilder.build();

        return new Retrofit.Builder()
                .baseUrl(baseHost)
                .client(httpClient);
    }

    public <T> T createService(@NonNull Class<T> tClass) {
        return buildService().build().create(tClass);
    }

    protected OkHttpClient.Builder getHttpClientBuilder() {
        return new OkHttpClient.Builder()
                .readTimeout(2, TimeUnit.MINUTES)
                .connectTimeout(2, TimeUnit.MINUTES);
    }

    Gson getGson() {
        return buildGson().create();
    }

    Context getContext() {
        return mContext;
    }
}
