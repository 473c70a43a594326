/*
 * Requests a token with a multipart POST to oauth/token, passing the caller's credential string
 * unchanged as the Authorization header and grant_type as a body part.
 */
package com.ixvalio.antecipadosdk.Services.API;

import com.ixvalio.antecipadosdk.Model.API.AntecipadoAPI.AntecipadoDataTokenResponse;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface AntecipadoOAuthAPI {

    @Multipart
    @POST("oauth/token")
    Call<AntecipadoDataTokenResponse> authorizationToken(
            @Header("Authorization") String clientIdSecret,
            @Part("grant_type") RequestBody grantType);

}
