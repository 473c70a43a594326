package com.ixvalio.antecipadosdk.Activity.Camera;

/**
 * Told by {@link ANCameraSource} when its preview has started.
 */
public interface ANCameraSourceDelegate {

    /**
     * Called on the UI thread after the camera preview starts.
     */
    void onCameraStart();
}
