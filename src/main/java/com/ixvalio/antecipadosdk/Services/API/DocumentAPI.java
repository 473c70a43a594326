/*
 * Uploads and lists documents through Retrofit. Two multipart POSTs send a caller-built map of
 * parts, one GET lists documents for an owner, campaign and date range, and another GET returns
 * raw image bytes.
 */
package com.ixvalio.antecipadosdk.Services.API;

import com.ixvalio.antecipadosdk.Model.API.CampaignAPI.DocumentCreateResponse;
import com.ixvalio.antecipadosdk.Model.API.CampaignAPI.DocumentResponse;
import com.ixvalio.antecipadosdk.Model.API.CampaignAPI.DocumentUploadResponse;

import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface DocumentAPI {

    /**
     * Each map key becomes a multipart part name and its RequestBody becomes that part's content.
     */
    @Multipart
    @POST("document/send-list")
    Call<List<DocumentUploadResponse>> sendDocuments(@PartMap() Map<String, RequestBody> info);

    @Multipart
    @POST("v2/document/create")
    Call<DocumentCreateResponse> sendDocumentInvoice(@PartMap() Map<String, RequestBody> info);

    @GET("v2/document?limit=50")
    Call<List<DocumentResponse>> getDocuments(@Query("ownerKey") String ownerKey,
                                              @Query("campaign") int idCampaign,
                                              @Query("startDate") String startDate,
                                              @Query("endDate") String endDate);

    //download document
    @GET("document/image/{documentID}")
    Call<ResponseBody> getDocumentImage(@Path("documentID") String documentID, @Query("thumb") int thumb);
}
