/*
 * Declares Retrofit endpoints for one person in one campaign: listing available benefits, joining
 * the campaign and checking eligibility. Each method returns an unexecuted Call, so nothing is
 * sent until the caller runs execute or enqueue.
 */
package com.ixvalio.antecipadosdk.Services.API;

import com.ixvalio.antecipadosdk.Model.API.CampaignAPI.CanParticipateResponse;
import com.ixvalio.antecipadosdk.Model.API.CampaignAPI.JoinCampaignResponse;
import com.ixvalio.antecipadosdk.Model.API.CampaignAPI.PersonAvailableBenefitsResponse;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface AntecipadoAPI {

    /**
     * The accessToken argument is sent as the ownerKey query parameter, the same key the two POST
     * methods send as a form field.
     */
    @GET("v2/person/available-benefits")
    Call<List<PersonAvailableBenefitsResponse>> getAvailableBenefits(@Query("campaign") int campaign, @Query("ownerKey") String accessToken);

    @FormUrlEncoded
    @POST("v2/person/join-campaign")
    Call<JoinCampaignResponse> setUserToCampaign(@Field("campaign") int campaign, @Field("ownerKey") String ownerKey);

    @FormUrlEncoded
    @POST("v2/person/can-participate")
    Call<CanParticipateResponse> canParticipateCampaign(@Field("campaign") int campaign, @Field("ownerKey") String ownerKey,
                                             @Field("birthDate") String birthDate, @Field("state") String state);

}
