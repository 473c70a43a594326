/*
 * Supplies the preference keys under which AuthManager stores this token and its expiry, apart
 * from other subclasses sharing the file.
 */
package com.ixvalio.antecipadosdk.Manager.Authentication;

import android.content.Context;

public class AuthAntecipado extends AuthManager {

    private static final String SERVICE_TOKEN_ANTECIPADO = "tokenAntecipado";
    private static final String SERVICE_EXPIRATION_ANTECIPADO = "tokenExpirationAntecipado";

    public AuthAntecipado(Context context) {
        super(context);
    }

    /**
     * Runs from AuthManager's constructor before this constructor's body, so only static constants
     * can be returned here.
     */
    @Override
    protected String getServiceNameToken() {
        return SERVICE_TOKEN_ANTECIPADO;
    }

    @Override
    protected String getServiceNameExpiration() {
        return SERVICE_EXPIRATION_ANTECIPADO;
    }
}
