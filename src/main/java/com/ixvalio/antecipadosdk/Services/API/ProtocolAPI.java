/*
 * Opens and closes protocols with form-encoded POSTs: createProtocol takes the owner key and
 * campaign id, and closeProtocol takes only a protocolToken string.
 */
package com.ixvalio.antecipadosdk.Services.API;

import com.ixvalio.antecipadosdk.Model.API.CampaignAPI.ProtocolCloseResponse;
import com.ixvalio.antecipadosdk.Model.API.CampaignAPI.ProtocolCreateResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ProtocolAPI {

    @FormUrlEncoded
    @POST("v2/protocol/create")
    Call<ProtocolCreateResponse> createProtocol(@Field("ownerKey") String ownerKey,
                                                @Field("campaign") int campaign);

    /**
     * Only the protocolToken field is sent, so the owner key and campaign are not repeated when
     * closing.
     */
    @FormUrlEncoded
    @POST("v2/protocol/close")
    Call<ProtocolCloseResponse> closeProtocol(@Field("protocolToken") String protocolToken);

}
