package com.ixvalio.antecipadosdk.Interfaces;

import android.view.View;

/**
 * Implemented by the host screen to react to per-invoice action clicks.
 */
public interface InvoiceActionsListener {
    /**
     * Handles click action for invoice actions.
     *
     * @param view   Item view where action was called.
     * @param itemId Id from invoice.
     */
    void onClickInvoiceAction(View view, int itemId);
}
