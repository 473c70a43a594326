package com.ixvalio.antecipadosdk.Interfaces;

/**
 * Result of ANCampaignDetailActivity.canParticipateCampaign.
 */
public interface CallbackCanParticipate {
    /**
     * The user already takes part in the campaign.
     */
    void participating();

    /**
     * The user does not take part yet; canParticipate tells whether joining is allowed.
     */
    void canParticipate(boolean canParticipate);

    /**
     * Same as {@link #canParticipate(boolean)}, with the reason to show. message may be null.
     */
    void canParticipate(boolean canParticipate, String message);
}
