/*
 * Abstract base for API results, holding the status, code and message that Gson fills from exposed
 * fields.
 */
package com.ixvalio.antecipadosdk.Model.API.BaseAPI;

import com.google.gson.annotations.Expose;

public abstract class BaseResultAntecipadoV1 {

    @Expose
    protected String status;

    public String getStatus() {
        return status;
    }

    /**
     * Both checks match exact lowercase text, and a null status makes each of them false.
     */
    public boolean isStatusSuccess() {
        return "success".equals(getStatus());
    }

    public boolean isStatusError() {
        return "error".equals(getStatus());
    }

    @Expose
    protected int code;
    @Expose
    protected String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
