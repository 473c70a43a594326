package com.ixvalio.antecipadosdk.Enums;

/**
 * Status filter of the campaign list. FragmentCampaign uses ordinal() as the preselected index of
 * its filter dialog, so the declaration order must match the dialog items: "Em Andamento",
 * "Encerradas", "Todas".
 */
public enum EnumCampaignFilterStatus {
    IN_PROGRESS,
    CLOSED,
    ALL
}
