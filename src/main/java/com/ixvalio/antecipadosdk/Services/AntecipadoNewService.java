/*
 * Builds Retrofit clients for the user and push endpoints of the API whose base URL joins two
 * string resources. Each public getter makes a new InternalAntecipadoNewService, whose ServiceBase
 * overrides add a Date adapter to Gson, a Gson converter, and an AntecipadoSession interceptor
 * that adds auth headers to each request.
 */
package com.ixvalio.antecipadosdk.Services;

import android.content.Context;

import com.ixvalio.antecipadosdk.R;
import com.ixvalio.antecipadosdk.Services.API.PushAPI;
import com.ixvalio.antecipadosdk.Services.API.UserAPI;
import com.ixvalio.antecipadosdk.Services.Adapters.ISODateAdapter;
import com.google.gson.GsonBuilder;

import java.util.Date;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class AntecipadoNewService {

    private AntecipadoNewService() {

    }

    /**
     * A new service, OkHttp client and interceptor are built on every call, so a caller that keeps
     * the returned API keeps that one client.
     */
    public static UserAPI getUserAPI(Context mContext) {
        return new InternalAntecipadoNewService(mContext).createService(UserAPI.class);
    }

    public static PushAPI getPushAPI(Context mContext) {
        return new InternalAntecipadoNewService(mContext).createService(PushAPI.class);
    }

    private static class InternalAntecipadoNewService extends ServiceBase {

        private final Context mContext;

        InternalAntecipadoNewService(Context mContext) {
            super(mContext);
            this.mContext = mContext;
        }

        @Override
        protected GsonBuilder buildGson() {
            GsonBuilder gsonBuilder = super.buildGson();
            // This is added on top of the base builder, which already limits Gson to @Expose
            // fields, so Date fields go through ISODateAdapter instead of Gson's default date
            // format.
            gsonBuilder.registerTypeAdapter(Date.class, new ISODateAdapter());
            return gsonBuilder;
        }

        @Override
        protected Retrofit.Builder buildService() {
            Retrofit.Builder restAdapterBuilder = super.buildService();
            restAdapterBuilder.addConverterFactory(GsonConverterFactory.create(getGson()));
            return restAdapterBuilder;
        }

        @Override
        public String getBaseHost() {
            // The two resources are joined with nothing between them; ServiceBase.buildService
            // appends a trailing slash if the result lacks one.
            return this.getContext().getString(R.string.api_antecipado) + this.getContext().getString(R.string.antecipado_version);
        }

        @Override
        public OkHttpClient.Builder getHttpClientBuilder() {
            return super.getHttpClientBuilder()
                    .addInterceptor(new AntecipadoSession(mContext));
        }
    }
}
