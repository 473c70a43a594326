package com.ixvalio.antecipadosdk.Model.API.UserAPI;

import com.ixvalio.antecipadosdk.Model.API.BaseAPI.BaseResultAntecipadoV1;
import com.google.gson.annotations.Expose;

/**
 * The payload is a single string in "data", placed into the success message. The other result
 * fields come from BaseResultAntecipadoV1.
 */
public class UserRecoverResponse extends BaseResultAntecipadoV1 {

    @Expose
    private String data;

    public String getData() {
        return this.data;
    }
}
