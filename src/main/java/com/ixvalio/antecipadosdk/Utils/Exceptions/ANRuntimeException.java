/*
 * Unchecked exception visible only within its package, carrying a message and optionally a cause.
 */
package com.ixvalio.antecipadosdk.Utils.Exceptions;

class ANRuntimeException extends RuntimeException {

    public ANRuntimeException( String message ) {
        super(message);
    }

    public ANRuntimeException( String message, Throwable cause ) {
        super(message, cause);
    }
}
