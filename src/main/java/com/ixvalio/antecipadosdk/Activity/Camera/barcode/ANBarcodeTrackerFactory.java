/*
 * Creates a fresh tracker for each barcode found by a Vision MultiProcessor. Each tracker gets its
 * own ANBarcodeGraphic, while the overlay and the callback passed in here are shared by every
 * tracker.
 */
package com.ixvalio.antecipadosdk.Activity.Camera.barcode;

import com.ixvalio.antecipadosdk.Activity.Camera.ANGraphicOverlay;
import com.ixvalio.antecipadosdk.Interfaces.ANBarcodeTrackerCallback;
import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;

public class ANBarcodeTrackerFactory implements MultiProcessor.Factory<Barcode> {

    private final ANGraphicOverlay<ANBarcodeGraphic> mGraphicOverlay;
    private final ANBarcodeTrackerCallback mCallback;


    public ANBarcodeTrackerFactory(ANGraphicOverlay<ANBarcodeGraphic> barcodeGraphicOverlay, ANBarcodeTrackerCallback callback) {
        mGraphicOverlay = barcodeGraphicOverlay;
        mCallback = callback;
    }

    @Override
    public Tracker<Barcode> create(Barcode barcode) {
        // Each new graphic is bound to the shared overlay, so all barcodes are drawn on the same
        // view.
        ANBarcodeGraphic graphic = new ANBarcodeGraphic(mGraphicOverlay);
        return new ANBarcodeGraphicTracker(mGraphicOverlay, graphic, mCallback);
    }
}
