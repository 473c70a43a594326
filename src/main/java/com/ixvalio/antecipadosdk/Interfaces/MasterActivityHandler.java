package com.ixvalio.antecipadosdk.Interfaces;

/**
 * Implemented by ANMasterActivity; its subclasses build their screen in setupView.
 */
public interface MasterActivityHandler {
    /**
     * Sets the content view and finds the views. Called from onCreate.
     */
    void setupView();
}
