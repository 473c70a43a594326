package com.ixvalio.antecipadosdk.Model.API.UserAPI;

import com.ixvalio.antecipadosdk.Model.API.BaseAPI.BaseResultAntecipadoV1;
import com.ixvalio.antecipadosdk.Model.API.BaseAPI.BaseUser;
import com.google.gson.annotations.Expose;

/**
 * The payload in "data" is the user profile. The other result fields come from
 * BaseResultAntecipadoV1.
 */
public class UserDataResponse extends BaseResultAntecipadoV1 {

    @Expose
    private BaseUser data;

    public BaseUser getData() {
        return this.data;
    }
}
