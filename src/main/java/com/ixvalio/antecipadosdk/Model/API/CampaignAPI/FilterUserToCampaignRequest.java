package com.ixvalio.antecipadosdk.Model.API.CampaignAPI;

/**
 * Objeto para vincular o usuário a uma campanha: the same fields (ownerKey, campaign) as the
 * balance request.
 */
public class FilterUserToCampaignRequest extends FilterUserToCampaignBalanceUserRequest {
}
