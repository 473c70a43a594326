/*
 * Fetches a campaign-service token with a GET whose only input is the Authorization header value
 * the caller supplies.
 */
package com.ixvalio.antecipadosdk.Services.API;

import com.ixvalio.antecipadosdk.Model.API.CampaignAPI.CampaignTokenResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;

public interface CampaignOAuthAPI {

    @GET("v2/oauth/token")
    Call<CampaignTokenResponse> authorizationToken(
            @Header("Authorization") String clientIdSecret);
}
