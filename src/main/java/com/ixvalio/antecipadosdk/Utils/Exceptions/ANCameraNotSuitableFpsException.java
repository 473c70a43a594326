/*
 * Checked exception raised when no suitable preview frame-rate range is available for the camera.
 */
package com.ixvalio.antecipadosdk.Utils.Exceptions;

public class ANCameraNotSuitableFpsException extends ANBaseException {

    public ANCameraNotSuitableFpsException() {
        super("Could not find suitable preview frames per second range.");
    }
}
