package com.ixvalio.antecipadosdk.Model.API.CampaignAPI;

import com.google.gson.annotations.Expose;

/**
 * Application token of the campaign service, a flat object with no envelope. It is read with
 * plain Gson, so the JSON keys are the field names.
 */
public class CampaignTokenResponse {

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
