package com.ixvalio.antecipadosdk.Interfaces;

import com.google.android.gms.vision.barcode.Barcode;

/**
 * Interface for barcode occurrence callback.
 *
 */
public interface ANBarcodeTrackerCallback {
    /**
     * Receives a barcode decoded by Google Mobile Vision.
     */
    void onBarcodeRead(Barcode barcodeGoogle);
}
