package com.ixvalio.antecipadosdk.Activity.Camera.barcode;

import com.ixvalio.antecipadosdk.Activity.Camera.ANGraphicOverlay;
import com.ixvalio.antecipadosdk.Interfaces.ANBarcodeTrackerCallback;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;

/**
 * Follows one detected barcode: reports it to the callback when it first appears and shows its
 * graphic on the overlay until it is no longer detected. Runs on the detector's thread.
 */
class ANBarcodeGraphicTracker extends Tracker<Barcode> {

    private final ANGraphicOverlay<ANBarcodeGraphic> mOverlay;
    private final ANBarcodeGraphic mGraphic;
    private final ANBarcodeTrackerCallback mCallback;

    ANBarcodeGraphicTracker(ANGraphicOverlay<ANBarcodeGraphic> overlay, ANBarcodeGraphic graphic, ANBarcodeTrackerCallback callback) {
        mOverlay = overlay;
        mGraphic = graphic;
        mCallback = callback;
    }

    @Override
    public void onNewItem(int id, Barcode item) {
        mGraphic.updateItem(item);
        mOverlay.add(mGraphic);
        mCallback.onBarcodeRead(item);
    }

    @Override
    public void onUpdate(Detector.Detections<Barcode> detections, Barcode item) {
        mGraphic.updateItem(item);
    }

    @Override
    public void onMissing(Detector.Detections<Barcode> detections) {
        mOverlay.remove(mGraphic);
    }

    @Override
    public void onDone() {
        mOverlay.remove(mGraphic);
    }
}
