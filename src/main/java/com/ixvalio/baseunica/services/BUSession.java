/*
 * Shared HTTP layer for the service classes. Every request first passes through openSession, which
 * reuses a cached OAuth access token or fetches one from /oauth/token with the Basic authorization
 * from BUService. It then sends the token plus the caller's parameters with a fresh
 * AsyncHttpClient. Responses are expected to be JSON objects with a data field, whose string
 * reaches the caller's handler as bytes along with the optional message. A failed token fetch or a
 * malformed body is also reported through onFailure. Token state lives in the instance, so a
 * subclass kept as a singleton shares one token across calls.
 */
package com.ixvalio.baseunica.services;

import android.util.Log;

import com.ixvalio.baseunica.buInterfaceHandler.BUResponseClientHandlerInterface;
import com.ixvalio.baseunica.buInterfaceHandler.BUSessionResponseHandler;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import junit.framework.Assert;

import org.apache.http.Header;
import org.json.JSONObject;

public class BUSession {
    private final static String TAG = "BaseunicaFrameworkDEBUG";

    /**
     * Cached access token; null means none is held or the last one expired.
     */
    private String token = null;
    /**
     * Expiry as epoch milliseconds, already shortened by 100 seconds; -1 when no token is held.
     */
    private long tokenExpirationDate = -1;
    /**
     * Scratch value written only by isTokenValid.
     */
    private Date currentDate;

    protected BUSession(){ }

    /**
     * Sends the session token as the token parameter together with the caller's params, posted to
     * the base URL plus url. The token step completes synchronously when a valid token is cached;
     * otherwise the request goes out only after the token fetch returns.
     */
    protected void sendPostRequest(final Map<String, String> params, final String url, final BUResponseClientHandlerInterface handler) {
        openSession(new BUSessionResponseHandler() {
            @Override
            public void onSuccess(String token) {
                // A new client is built for every request with the current BUService timeout, so
                // timeout changes take effect on the next call.
                AsyncHttpClient client = new AsyncHttpClient();
                client.setTimeout(BUService.getBuTimeOut());
                RequestParams requestParams = new RequestParams();
                requestParams.add("token", token);
                // A null params map sends only the token.
                if(params != null){
                    Iterator it = params.entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry pair = (Map.Entry)it.next();
                        requestParams.add((String) pair.getKey(), (String) pair.getValue());
                    }
                }
                client.post(getUrlAPI(url),requestParams, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        try{
                            if(responseBody != null){
                            	String str = new String(responseBody);
                            	if(BUService.isBuModeDebug()) Log.d(TAG, str);
                                final JSONObject jsonResult = new JSONObject(str);
                                if(jsonResult.has("data")){
                                    String data = jsonResult.getString("data");
                                    // message is optional and arrives as null when absent.
                                    str = jsonResult.has("message") ? jsonResult.getString("message"): null;
                                    // The data text is passed as bytes in the platform default
                                    // charset, which is UTF-8 on Android.
                                    handler.onSuccess(data.getBytes(), str);
                                }else{
                                    // Both invalid cases throw so they share the catch below,
                                    // which reports the real HTTP status with no data.
                                    throw new IllegalArgumentException("Invalid service response");
                                }
                            }else{
                                throw new IllegalArgumentException("Invalid service response");
                            }
                        }catch (Exception e){
                            if(BUService.isBuModeDebug()) Log.d(TAG, e.getMessage());
                            // An exception thrown by handler.onSuccess also lands here, so the
                            // caller can receive onFailure after onSuccess.
                            handler.onFailure(statusCode, null, e.getLocalizedMessage(), e);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        try{
                            if(BUService.isBuModeDebug()) Log.d(TAG,error.getMessage());
                            if(responseBody != null){
                                final JSONObject jsonResult = new JSONObject(new String(responseBody));
                                if(jsonResult.has("data")){
                                    String data = jsonResult.getString("data");
                                    String message = jsonResult.has("message") ? jsonResult.getString("message"): null;
                                    handler.onFailure(statusCode, data.getBytes(), message, error);
                                }else{
                                    throw new IllegalArgumentException("Invalid service response");
                                }
                            }else{
                                throw new IllegalArgumentException("Invalid service response");
                            }
                        }catch (Exception e){
                            if(BUService.isBuModeDebug()) Log.d(TAG,error.getMessage());
                            // Unparseable or data-less error bodies report the transport error's
                            // message and keep the parse exception as the throwable.
                            handler.onFailure(statusCode, null, error.getLocalizedMessage(), e);
                        }
                    }
                });
            }

            // Runs when the token could not be obtained; statusCode and body come from the token
            // request, and error is null when openSession could not read a successful token reply.
            @Override
            public void onError(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                try{
                    if(BUService.isBuModeDebug()) Log.d(TAG,error.getMessage());
                    // As with request failures, a data field in the token error body is passed
                    // through; otherwise the parse failure is reported.
                    if(responseBody != null){
                        final JSONObject jsonResult = new JSONObject(new String(responseBody));
                        if(jsonResult.has("data")){
                            String data = jsonResult.getString("data");
                            String message = jsonResult.has("message") ? jsonResult.getString("message"): null;
                            handler.onFailure(statusCode, data.getBytes(), message, error);
                        }else{
                            throw new IllegalArgumentException("Invalid service response");
                        }
                    }else{
                        throw new IllegalArgumentException("Invalid service response");
                    }
                }catch (Exception e){
                    if(BUService.isBuModeDebug()) Log.d(TAG,e.getMessage());
                    // Unlike the request path, this catch reports the parse exception's own
                    // message.
                    handler.onFailure(statusCode, null, e.getLocalizedMessage(), e);
                }
            }
        });
    }

    /**
     * Same flow as sendPostRequest, but issued as a GET, so the token and params travel in the
     * query string; response and error handling are identical.
     */
    protected void sendGetRequest(final Map<String, String> params, final String url, final BUResponseClientHandlerInterface handler) {
        openSession(new BUSessionResponseHandler() {
            @Override
            public void onSuccess(String token) {
                AsyncHttpClient client = new AsyncHttpClient();
                client.setTimeout(BUService.getBuTimeOut());
                RequestParams requestParams = new RequestParams();
                requestParams.add("token", token);
                if(params != null){
                    Iterator it = params.entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry pair = (Map.Entry)it.next();
                        requestParams.add((String) pair.getKey(), (String) pair.getValue());
                    }
                }
                client.get(getUrlAPI(url),requestParams, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        try{
                            if(responseBody != null){
                                String str = new String(responseBody);
                                if(BUService.isBuModeDebug()) Log.d(TAG, str);
                                final JSONObject jsonResult = new JSONObject(str);
                                if(jsonResult.has("data")){
                                    String data = jsonResult.getString("data");
                                    str = jsonResult.has("message") ? jsonResult.getString("message"): null;
                                    handler.onSuccess(data.getBytes(), str);
                                }else{
                                    throw new IllegalArgumentException("Invalid service response");
                                }
                            }else{
                                throw new IllegalArgumentException("Invalid service response");
                            }
                        }catch (Exception e){
                            if(BUService.isBuModeDebug()) Log.d(TAG, e.getMessage());
                            handler.onFailure(statusCode, null, e.getLocalizedMessage(), e);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        try{
                            if(BUService.isBuModeDebug()) Log.d(TAG,error.getMessage());
                            if(responseBody != null){
                                final JSONObject jsonResult = new JSONObject(new String(responseBody));
                                if(jsonResult.has("data")){
                                    String data = jsonResult.getString("data");
                                    String message = jsonResult.has("message") ? jsonResult.getString("message"): null;
                                    handler.onFailure(statusCode, data.getBytes(), message, error);
                                }else{
                                    throw new IllegalArgumentException("Invalid service response");
                                }
                            }else{
                                throw new IllegalArgumentException("Invalid service response");
                            }
                        }catch (Exception e){
                            if(BUService.isBuModeDebug()) Log.d(TAG,error.getMessage());
                            handler.onFailure(statusCode, null, error.getLocalizedMessage(), e);
                        }
                    }
                });
            }

            @Override
            public void onError(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                try{
                    if(BUService.isBuModeDebug()) Log.d(TAG,error.getMessage());
                    if(responseBody != null){
                        final JSONObject jsonResult = new JSONObject(new String(responseBody));
                        if(jsonResult.has("data")){
                            String data = jsonResult.getString("data");
                            String message = jsonResult.has("message") ? jsonResult.getString("message"): null;
                            handler.onFailure(statusCode, data.getBytes(), message, error);
                        }else{
                            throw new IllegalArgumentException("Invalid service response");
                        }
                    }else{
                        throw new IllegalArgumentException("Invalid service response");
                    }
                }catch (Exception e){
                    if(BUService.isBuModeDebug()) Log.d(TAG,e.getMessage());
                    handler.onFailure(statusCode, null, e.getLocalizedMessage(), e);
                }
            }
        });

    }

    /**
     * Calls onSuccess immediately when the cached token is still valid; otherwise it fetches a new
     * token and calls onSuccess or onError from the HTTP callback. Nothing tracks a fetch in
     * progress, so concurrent calls made while no token is held each issue their own token
     * request.
     */
    private void openSession(final BUSessionResponseHandler handler) {
        if(isTokenValid()){
            handler.onSuccess(token);
        }else{
            // Missing authorization fails this assertion before any network traffic, so
            // BUService.setAuthorization must be called first.
            Assert.assertNotNull("Authorization Basic not found", BUService.getAuthorizationBasic());
            AsyncHttpClient client = new AsyncHttpClient();
            client.addHeader("Authorization", "Basic " + BUService.getAuthorizationBasic());
            // The token endpoint is requested with GET and the Basic header only, without the
            // timeout applied to data requests.
            client.get(getUrlAPI("/oauth/token"), new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] jsonData) {
                    try{
                        // An empty body goes to onError with a null throwable; a null body throws
                        // on length and reaches the same call through the catch.
                        if(jsonData.length > 0){
                            final JSONObject jsonResult = new JSONObject(new String(jsonData));
                            token = jsonResult.getString("access_token");
                            int expiresIn = jsonResult.getInt("expires_in");
                            // Expiry is set 100 seconds early: expires_in 3600 stores now +
                            // 3,500,000 ms, so isTokenValid drops the token after 58 min 20 s and
                            // the next request fetches a new one. An expires_in below 100 gives an
                            // expiry that has already passed.
                            tokenExpirationDate = new java.util.Date().getTime() + ((expiresIn - 100) * 1000);
                            setToken(token);
                            setTokenExpirationDate(tokenExpirationDate);
                            handler.onSuccess(token);
                        }else{
                            handler.onError(statusCode, headers, jsonData, null);
                        }
                    }catch (Exception e){
                        // Missing access_token or expires_in keys, or non-JSON text, arrive here
                        // and are reported without the exception.
                        handler.onError(statusCode, headers, jsonData, null);
                    }
                }
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // Transport failures of the token request pass through unchanged.
                    handler.onError(statusCode, headers, responseBody, error);
                }
            });
        }
    }

    /**
     * Returns true only while a token exists and the clock has not passed the stored expiry; an
     * expired token is cleared here so later checks see null at once.
     */
    private boolean isTokenValid() {
        if(token == null) return false;
        currentDate = new Date();
        if(currentDate.getTime() > tokenExpirationDate){
            token = null;
            tokenExpirationDate = -1;
            return false;
        }else{
            return true;
        }

    }

    /**
     * Exposes the cached token to subclasses without checking expiry, so it may be null or stale.
     */
    protected String getToken() {
        return token;
    }

    private long getTokenExpirationDate() {
        return tokenExpirationDate;
    }

    private void setToken(String token) {
        this.token = token;
    }

    private void setTokenExpirationDate(long tokenExpirationDate) {
        this.tokenExpirationDate = tokenExpirationDate;
    }

    /**
     * Endpoints are appended to the BUService base address, so they must start with "/".
     */
    protected String getUrlAPI(String endPoint) {
        // With no base URL set, string concatenation yields a URL beginning with the text null.
        return BUService.getBaseUrl() + endPoint ;
    }
}
