/*
 * Singleton address lookup built on BUSession. findingAddress rejects a blank query, then posts it
 * as the search parameter to the /cep endpoint, which first obtains or reuses the session token.
 * Results and errors reach the caller only through the handler. Because there is a single
 * instance, its cached token is reused across lookups while it stays valid.
 */
package com.ixvalio.baseunica.services;

import android.util.Log;

import com.ixvalio.baseunica.buInterfaceHandler.BUResponseClientHandlerInterface;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpStatus;

public class BUSearch extends BUSession {
    private static BUSearch INSTANCE = null;
    private final static String TAG = "BaseunicaFrameworkDEBUG";

    protected BUSearch() {
        super();
    }

    public static synchronized BUSearch getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new BUSearch();
        }
        return INSTANCE;
    }

    public void findingAddress(final String zipcodeOrAddressName, final BUResponseClientHandlerInterface handler){
        try{
            // Blank input reports 400 through the handler synchronously, before any network call.
            if(zipcodeOrAddressName == null || zipcodeOrAddressName.trim().length() <= 0){
                handler.onFailure(HttpStatus.SC_BAD_REQUEST, null, "Parameter zipcodeOrAddressName is empty", new Throwable("Parameter zipcodeOrAddressName is empty"));
                return;
            }
            if(BUService.isBuModeDebug()) Log.d(TAG, "ZipcodeOrAddressName: "+zipcodeOrAddressName);
            Map<String, String> params = new HashMap<>();
            params.put("search", zipcodeOrAddressName);
            sendPostRequest(params, "/cep", handler);
        }catch (Exception e){
            if(BUService.isBuModeDebug()) Log.e(TAG, e.getMessage());
            // Exceptions thrown while starting the request are reported as 500 with no body.
            handler.onFailure(HttpStatus.SC_INTERNAL_SERVER_ERROR, null, e.getLocalizedMessage(), e);
        }
    }
}
