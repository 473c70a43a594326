package com.ixvalio.antecipadosdk.Model.API.AntecipadoAPI;

import com.google.gson.annotations.Expose;

/**
 * Application token of the Antecipado service. It is read with plain Gson, so the JSON keys are
 * the field names.
 */
public class AntecipadoAccessToken {

    @Expose
    private String access_token;

    /**
     * Lifetime in seconds.
     */
    @Expose
    private long expires_in;

    public String getAccess_token() {
        return access_token;
    }

    public long getExpires_in() {
        return expires_in;
    }
}
