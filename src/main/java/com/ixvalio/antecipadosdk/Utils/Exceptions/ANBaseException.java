package com.ixvalio.antecipadosdk.Utils.Exceptions;

// Base class for the checked exceptions thrown inside this SDK
public class ANBaseException extends Exception {

    /**
     * Package-private: only subclasses in this package can pass a message.
     */
    ANBaseException( String message ) {
        super(message);
    }
}
