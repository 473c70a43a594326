package com.ixvalio.antecipadosdk.Interfaces;

import android.view.View;

import com.ixvalio.antecipadosdk.Model.Entity.Campaign;

/**
 * Implemented by the host screen to react to clicks on a campaign row.
 */
public interface CampaignActionsListener {
    /**
     * The send button of the row was clicked.
     *
     * @param view     Clicked view.
     * @param campaign Campaign of the row.
     */
    void onClickSendAction(View view, Campaign campaign);

    /**
     * The details button or the row itself was clicked.
     *
     * @param view     Clicked view.
     * @param campaign Campaign of the row.
     */
    void onClickDetailAction(View view, Campaign campaign);
}
