/*
 * Declares the user-account endpoints: sign-in by password, Facebook or token, registration and
 * profile updates, email and password changes, activity and username checks, and image and
 * Facebook-profile handling. Each method returns an unexecuted Retrofit Call. Most POSTs send a
 * @Body object through the configured converter, while the form-encoded and multipart methods send
 * separate fields or parts. Many paths are keyed by a user id string substituted into {id}.
 */
package com.ixvalio.antecipadosdk.Services.API;

import com.ixvalio.antecipadosdk.Model.API.BaseAPI.ResponseDefault;
import com.ixvalio.antecipadosdk.Model.API.UserAPI.AuthenticationFacebookRequest;
import com.ixvalio.antecipadosdk.Model.API.UserAPI.AuthenticationLoginRequest;
import com.ixvalio.antecipadosdk.Model.API.UserAPI.UserChangePassword;
import com.ixvalio.antecipadosdk.Model.API.UserAPI.UserDataRequest;
import com.ixvalio.antecipadosdk.Model.API.UserAPI.UserDataResponse;
import com.ixvalio.antecipadosdk.Model.API.UserAPI.UserEmailResponse;
import com.ixvalio.antecipadosdk.Model.API.UserAPI.UserFacebookResponse;
import com.ixvalio.antecipadosdk.Model.API.UserAPI.UserProfileProgressResponse;
import com.ixvalio.antecipadosdk.Model.API.UserAPI.UserRecoverRequest;
import com.ixvalio.antecipadosdk.Model.API.UserAPI.UserRecoverResponse;
import com.ixvalio.antecipadosdk.Model.API.UserAPI.UserRequest;
import com.ixvalio.antecipadosdk.Model.API.UserAPI.UserResendResponse;
import com.ixvalio.antecipadosdk.PreConfig.ANToken;

import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Streaming;

public interface UserAPI {

    /**
     * Sends an ANToken body and returns the same UserDataResponse type as password and Facebook
     * login.
     */
    @POST("user/auth-token")
    Call<UserDataResponse> authToken(@Body ANToken token);

    @GET("user/{id}/is-active")
    Call<ResponseDefault> getUserIsActive(@Path("id") String id);

    @POST("user/update-password")
    Call<ResponseDefault> updatePassword(@Body UserChangePassword user);

    @POST("user/auth-facebook")
    Call<UserDataResponse> loginWithFacebook(@Body AuthenticationFacebookRequest user);

    /**
     * Form-encoded: email and password travel as separate fields, while the id goes in the path.
     */
    @FormUrlEncoded
    @POST("user/{id}/update-email")
    Call<UserEmailResponse> changeEmail(@Path("id") String id, @Field("email") String email,
                                        @Field("password") String password);

    /**
     * The address is placed in a path segment, so Retrofit URL-encodes it as a path value.
     */
    @GET("email/{emailAddress}/is-available")
    Call<UserEmailResponse> getEmailIsAvailable(@Path("emailAddress") String emailAddress);

    /**
     * The user object and the image are two named multipart parts; updateUser below uses the same
     * layout against user/update.
     */
    @Multipart
    @POST("user/register")
    Call<UserDataResponse> registerUser(
            @Part("user") UserRequest user,
            @Part("image") RequestBody file);

    @Multipart
    @POST("user/update")
    Call<UserDataResponse> updateUser(
            @Part("user") UserRequest user,
            @Part("image") RequestBody file);

    @GET("user/{username}/exist")
    Call<ResponseDefault> verify(@Path("username") String username);

    @POST("user/auth")
    Call<UserDataResponse> loginWithPass(@Body AuthenticationLoginRequest user);

    @POST("user/recover-password")
    Call<UserRecoverResponse> recover(@Body UserRecoverRequest recover);

    @POST("user/register-domain")
    Call<UserDataResponse> registerAuthToken(@Body UserDataRequest authToken);

    @POST("user/{id}/resend-confirmation-mail")
    Call<UserResendResponse> resendConfirmationMail(@Path("id") String id,
                                                    @Body String resend);

    @GET("user/{id}/profile-progress")
    Call<UserProfileProgressResponse> profileProgress(@Path("id") String id);

    @GET("user/{id}")
    Call<UserDataResponse> getUserProfile(@Path("id") String id);

    @GET("user/{id}/image")
    @Streaming
    Call<ResponseBody> getImage(@Path("id") String id);

    /**
     * Each map entry becomes one form field of the request body.
     */
    @FormUrlEncoded
    @POST("user/{id}/add-facebook-profile")
    Call<UserFacebookResponse> addFacebookProfile(@Path("id") String id,
                                                  @FieldMap Map<String, String> profile);

    /**
     * Removal is done with a GET that carries only the user id, with no body.
     */
    @GET("user/{id}/remove-facebook-profile")
    Call<UserFacebookResponse> removeFacebookProfile(@Path("id") String id);

}
