/*
 * Factory for Retrofit clients, an image URI builder and one shared Picasso instance, all aimed at
 * the campaign base URL in R.string.api_campanhas. Each call builds a new InternalCampaignService,
 * whose constructor picks either a Gson date pattern or an image mode that leaves out the Gson
 * converter. Every HTTP client it builds gets a CampaignSession interceptor for the bearer token,
 * plus longer timeouts when the device is not on Wi-Fi.
 */
package com.ixvalio.antecipadosdk.Services;

import android.content.Context;
import android.net.Uri;

import com.ixvalio.antecipadosdk.Model.API.ItemDataTypeAdapterFactory;
import com.ixvalio.antecipadosdk.R;
import com.ixvalio.antecipadosdk.Services.API.AntecipadoAPI;
import com.ixvalio.antecipadosdk.Services.API.CampaignAPI;
import com.ixvalio.antecipadosdk.Services.API.DocumentAPI;
import com.ixvalio.antecipadosdk.Services.API.ProtocolAPI;
import com.ixvalio.antecipadosdk.Utils.ANNetwork;
import com.google.gson.GsonBuilder;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class CampaignService {

    private CampaignService() {

    }

    public static AntecipadoAPI getCampaignAntecipadoApi(Context mContext) {
        return new InternalCampaignService(mContext).createService(AntecipadoAPI.class);
    }

    /**
     * datePattern goes to GsonBuilder.setDateFormat, so Date fields are read and written in that
     * format; the one-argument overload keeps Gson's default date handling.
     */
    public static AntecipadoAPI getCampaignAntecipadoApi(Context mContext, String datePattern) {
        return new InternalCampaignService(mContext, datePattern).createService(AntecipadoAPI.class);
    }

    public static CampaignAPI getCampaignApi(Context mContext, String datePattern) {
        return new InternalCampaignService(mContext, datePattern).createService(CampaignAPI.class);
    }

    public static DocumentAPI getDocumentApi(Context mContext, String datePattern) {
        return new InternalCampaignService(mContext, datePattern).createService(DocumentAPI.class);
    }

    /**
     * When isImage is true no converter is added, so the DocumentAPI methods used must take and
     * return types Retrofit handles on its own, such as RequestBody or ResponseBody. When it is
     * false this matches the pattern-less client.
     */
    public static DocumentAPI getDocumentApi(Context mContext, boolean isImage) {
        return new InternalCampaignService(mContext, isImage).createService(DocumentAPI.class);
    }

    public static Uri getDocumentImageUri(Context mContext, String imageId, boolean isThumb) {
        // Only getBaseHost is called, so no HTTP client is built. For example, imageId "42" with
        // isThumb true gives baseHost + "/document/image/42?thumb=1"; imageId is inserted as
        // given.
        String baseHost = new InternalCampaignService(mContext, true).getBaseHost();
        String completeURL = baseHost + "/document/image/" + imageId + (isThumb ? "?thumb=1" : "");
        return Uri.parse(completeURL);
    }

    public static ProtocolAPI getProtocolApi(Context mContext) {
        return new InternalCampaignService(mContext).createService(ProtocolAPI.class);
    }

    private static Picasso picassoInstance;
    public static Picasso getPicassoAuthenticated(Context mContext){
        // Built once from the first caller's Context and reused after that. Its client carries
        // CampaignSession, so image downloads get the Authorization header. Because it calls
        // getHttpClientBuilder directly, ServiceBase's debug logging interceptor is not added.
        if(picassoInstance==null){
            Picasso.Builder builder = new Picasso.Builder(mContext);
            OkHttpClient client = new InternalCampaignService(mContext).getHttpClientBuilder().build();
            builder.downloader(new OkHttp3Downloader(client));
            builder.loggingEnabled(true);
            picassoInstance = builder.build();
        }

        return picassoInstance;
    }

    private static class InternalCampaignService extends ServiceBase {

        private boolean isImage = false;
        private final String patternDate;
        private final Context mContext;

        InternalCampaignService(Context mContext) {
            super(mContext);
            this.mContext = mContext;
            patternDate = null;
        }

        InternalCampaignService(Context mContext, String datePatternDate) {
            super(mContext);
            this.mContext = mContext;
            this.patternDate = datePatternDate;
        }

        InternalCampaignService(Context mContext, boolean isImage) {
            super(mContext);
            this.mContext = mContext;
            this.isImage = isImage;
            patternDate = null;
        }

        @Override
        protected GsonBuilder buildGson() {
            GsonBuilder gsonBuilder = super.buildGson();

            if (patternDate != null) {
                gsonBuilder.setDateFormat(patternDate);
            }

            gsonBuilder.registerTypeAdapterFactory(new ItemDataTypeAdapterFactory());
            return gsonBuilder;
        }

        @Override
        protected Retrofit.Builder buildService() {
            Retrofit.Builder restAdapterBuilder = super.buildService();

            if (!isImage) {
                restAdapterBuilder.addConverterFactory(GsonConverterFactory.create(getGson()));
            }

            return restAdapterBuilder;
        }

        @Override
        public String getBaseHost() {
            return this.getContext().getString(R.string.api_campanhas);
        }

        @Override
        public OkHttpClient.Builder getHttpClientBuilder() {
            // Longer timeouts when not on Wi-Fi
            OkHttpClient.Builder clientBuilder = super.getHttpClientBuilder();
            // Wi-Fi is checked only when the client is built. The 5-minute timeouts replace
            // ServiceBase's 2-minute defaults and stay with that client even if the network
            // changes later.
            if(!ANNetwork.isConnectedWifi(mContext)) {
                clientBuilder.readTimeout(5, TimeUnit.MINUTES);
                clientBuilder.connectTimeout(5, TimeUnit.MINUTES);
            }

            return clientBuilder
                    .addInterceptor(new CampaignSession(this.getContext()));
        }
    }
}
