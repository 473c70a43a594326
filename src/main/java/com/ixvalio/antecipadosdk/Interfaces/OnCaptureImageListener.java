package com.ixvalio.antecipadosdk.Interfaces;

import java.io.File;

/**
 * Told when CameraConfig has taken and saved a picture.
 */
public interface OnCaptureImageListener {
    /**
     * @param file The saved picture.
     */
    void onImageAvailable(File file);
}
