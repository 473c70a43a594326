/*
 * Registers and unregisters push tokens. Both unregister overloads send DELETE requests, and all
 * three methods return ResponseDefault.
 */
package com.ixvalio.antecipadosdk.Services.API;

import com.ixvalio.antecipadosdk.Model.API.BaseAPI.ResponseDefault;
import com.ixvalio.antecipadosdk.Model.API.PushAPI.PushTokenRequest;
import com.ixvalio.antecipadosdk.Model.API.PushAPI.PushUnregisterRequest;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.HTTP;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface PushAPI {

    @POST("push/register")
    Call<ResponseDefault> register(@Body PushTokenRequest data);

    @HTTP(method = "DELETE", path = "push/unregister", hasBody = true)
    Call<ResponseDefault> unregister(@Body PushUnregisterRequest data);

    @DELETE("push/unregister/{token}")
    Call<ResponseDefault> unregister(@Path("token") String token);
}
