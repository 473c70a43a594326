/*
 * Checked exception signalling that a requested camera could not be found.
 */
package com.ixvalio.antecipadosdk.Utils.Exceptions;

public class ANCameraNotFoundException extends ANBaseException {

    public ANCameraNotFoundException() {
        super("Could not find requested camera.");
    }
}
