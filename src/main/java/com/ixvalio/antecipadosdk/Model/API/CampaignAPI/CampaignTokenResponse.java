package com.ixvalio.antecipadosdk.Model.API.CampaignAPI;

import com.ixvalio.antecipadosdk.Model.API.AntecipadoAPI.AntecipadoAccessToken;

/**
 * Application token of the campaign service, a flat object with no envelope: the same
 * access_token and expires_in as the Antecipado service's token.
 */
public class CampaignTokenResponse extends AntecipadoAccessToken {
}
