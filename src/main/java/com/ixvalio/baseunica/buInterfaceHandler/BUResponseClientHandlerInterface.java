package com.ixvalio.baseunica.buInterfaceHandler;

/**
 * Result of a BaseUnica request (BUVerify, BUSearch).
 */
public interface BUResponseClientHandlerInterface {
    /**
     * @param data    The response's "data" value as bytes.
     * @param message The response's "message", or null when it has none.
     */
    void onSuccess(byte[] data, String message);

    /**
     * @param statusCode HTTP status code; BUVerify also uses 400 and 500 for calls it does not send.
     * @param data       The error response's "data" value as bytes, or null when the body had none.
     * @param message    The error message, may be null.
     * @param error      The cause.
     */
    void onFailure(int statusCode, byte[] data, String message, Throwable error);
}
