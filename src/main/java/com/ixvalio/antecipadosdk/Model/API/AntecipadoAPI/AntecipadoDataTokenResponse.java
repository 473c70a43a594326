package com.ixvalio.antecipadosdk.Model.API.AntecipadoAPI;

import com.ixvalio.antecipadosdk.Model.API.BaseAPI.BaseResultAntecipadoV1;
import com.google.gson.annotations.Expose;

/**
 * Answer of oauth/token: the token sits in "data". The other result fields come from
 * BaseResultAntecipadoV1.
 */
public class AntecipadoDataTokenResponse extends BaseResultAntecipadoV1 {

    @Expose
    private AntecipadoAccessToken data;

    public AntecipadoAccessToken getData() {
        return this.data;
    }
}
