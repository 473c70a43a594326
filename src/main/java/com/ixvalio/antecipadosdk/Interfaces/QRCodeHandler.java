package com.ixvalio.antecipadosdk.Interfaces;

import android.graphics.Bitmap;

/**
 * Receives the result of ANQRCodeManager.
 */
public interface QRCodeHandler {
    /**
     * @param qrCode The generated QR code, or null when generation failed or was cancelled.
     */
    void onPostGenerator(Bitmap qrCode);
}
