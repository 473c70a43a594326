/*
 * Checked exception raised when no suitable camera preview size can be found.
 */
package com.ixvalio.antecipadosdk.Utils.Exceptions;

public class ANCameraNotSuitablePreviewSizeException extends ANBaseException {

    public ANCameraNotSuitablePreviewSizeException() {
        super("Could not find suitable preview size.");
    }
}
