/*
 * Request body that carries a single Facebook id for authentication, fixed at construction and
 * marked @Expose for Gson.
 */
package com.ixvalio.antecipadosdk.Model.API.UserAPI;

import com.ixvalio.antecipadosdk.Model.API.BaseAPI.IRequestAntecipado;
import com.google.gson.annotations.Expose;

public class AuthenticationFacebookRequest implements IRequestAntecipado {

    @Expose
    private final String facebookID;

    public AuthenticationFacebookRequest(String id) {
        this.facebookID = id;
    }

    public String getFacebookID() {
        return facebookID;
    }
}
