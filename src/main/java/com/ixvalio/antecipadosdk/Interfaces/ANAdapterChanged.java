package com.ixvalio.antecipadosdk.Interfaces;

/**
 * Told by an adapter whether its list is empty after each data set change.
 */
public interface ANAdapterChanged {
    /**
     * @param empty true when the adapter has no items.
     */
    void onEmpty(boolean empty);
}
