package com.ixvalio.antecipadosdk.Model.API.UserAPI;

import com.ixvalio.antecipadosdk.Model.API.BaseAPI.IRequestAntecipado;
import com.google.gson.annotations.Expose;

/**
 * Registration body that wraps the person data under the key "user".
 */
public class UserDataRequest implements IRequestAntecipado {

    @Expose
    private final UserRequest user;

    public UserDataRequest(UserRequest user) {
        this.user = user;
    }
}
