/*
 * Reads campaign data through Retrofit GET calls. Most take a QueryMap whose entries each become a
 * query parameter, so filtering depends only on the keys the caller puts in the map.
 */
package com.ixvalio.antecipadosdk.Services.API;

import com.ixvalio.antecipadosdk.Model.API.CampaignAPI.CampaignCouponResponse;
import com.ixvalio.antecipadosdk.Model.API.CampaignGroup;
import com.ixvalio.antecipadosdk.Model.API.CampaignParam;
import com.ixvalio.antecipadosdk.Model.Entity.Campaign;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

public interface CampaignAPI {

    @GET("v2/campaign")
    Call<List<Campaign>> getCampaign(@QueryMap Map<String, Object> options);

    /**
     * The idCampaign value replaces the {id_campaign} segment of the path.
     */
    @GET("v2/campaign/params/{id_campaign}")
    Call<CampaignParam> getParams(@Path("id_campaign") int idCampaign);

    @GET("v2/campaign/balance")
    Call<List<CampaignGroup>> getBalance(@QueryMap Map<String, Object> options);

    @GET("v2/campaign/coupon")
    Call<CampaignCouponResponse> getCoupons(@QueryMap Map<String, Object> options);
    
    /**
     * Results map to the Campaign type in the Model.API package, not the entity Campaign that
     * getCampaign returns.
     */
    @GET("v2/campaign/lottery-numbers")
    Call<List<com.ixvalio.antecipadosdk.Model.API.Campaign>> getLotteryNumbers(@QueryMap Map<String, Object> options);
    
}
