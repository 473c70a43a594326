package com.ixvalio.baseunica.buInterfaceHandler;

import org.apache.http.Header;

/**
 * Result of BUSession.openSession: a valid token, or the failed token request.
 */
public interface BUSessionResponseHandler {
    /**
     * @param token The OAuth access token to send with the request.
     */
    void onSuccess(String token);

    /**
     * @param statusCode   HTTP status code of the token request.
     * @param headers      Response headers.
     * @param responseBody Response body, may be null.
     * @param error        The cause, null when the body could not be read as a token.
     */
    void onError(int statusCode, Header[] headers, byte[] responseBody, Throwable error);
}
