/*
 * Turns a failed Retrofit response into an error result, parsing the error body as JSON when
 * possible and otherwise building one from the HTTP status.
 */
package com.ixvalio.antecipadosdk.Model.API.BaseAPI;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.Expose;

import java.io.IOException;

import retrofit2.Response;

public class ResponseError extends BaseResultAntecipadoV1 {

    @Expose
    private Object data;

    public Object getData() {
        return data;
    }

    /**
     * Gson does not run this constructor, so only fallback errors get status "error" here; parsed
     * ones keep whatever status the body carried.
     */
    private ResponseError(int code, String message) {
        super();
        this.code = code;
        this.status = "error";
        this.message = message;
    }

    public static <T> ResponseError getErrorBodyFromResponse(Response<T> response) {
        if(response != null) {
            if(response.errorBody()!= null) {
                try {
                    // The body stream can be read only once, and an empty body makes fromJson
                    // return null.
                    String errorJson = response.errorBody().string();
                    ResponseError error = new Gson().fromJson(errorJson, ResponseError.class);
                    if (error != null) {
                        return error;
                    }
                } catch (IOException | JsonParseException e) {
                    e.printStackTrace();
                }
            }
            // Reached when there is no error body, or it was empty, unreadable or not JSON.
            return new ResponseError(response.code(), response.message());
        }
        // A null response gives code -1 and an empty message.
        return new ResponseError(-1, "");
    }

}
