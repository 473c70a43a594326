/*
 * Process-wide static configuration read by BUSession and BUSearch: the Basic authorization value
 * used to request a token, the base URL that endpoints are appended to, the HTTP timeout and the
 * debug-logging switch. Authorization and base URL must be set before the first request, because
 * openSession asserts that the authorization is present and URLs are built by plain concatenation.
 */
package com.ixvalio.baseunica.services;

import android.util.Base64;

import junit.framework.Assert;

public final class BUService{
    private static String authorizationBasic, appID, appSecret, baseUrl;
    private static int buTimeOut;
    private static boolean buModeDebug = false;


    private BUService(){
        if(buTimeOut<=0) setBaseUnicaTimeOut(60);
    }

    /**
     * Builds the Basic credential as Base64 of id:secret; appID and appSecret are reset to null
     * and not stored, so their getters return null afterwards.
     */
    public static void setAuthorization(String app_id, String app_secret) {
    	BUService.appID = null;
    	BUService.appSecret = null;
        Assert.assertNotNull(app_id);
        Assert.assertNotNull(app_secret);
        setAuthorization(Base64.encodeToString((app_id + ":" + app_secret).getBytes(), Base64.DEFAULT));
    }

    public static void setAuthorization(String authorizationBasic) {
        Assert.assertNotNull(authorizationBasic);
        BUService.authorizationBasic = authorizationBasic;
    }

    public static void setBaseUnicaTimeOut(int buTimeOut) {
        Assert.assertNotNull(buTimeOut);
        BUService.buTimeOut = buTimeOut;
    }

    public static String getAppID() {
    	return appID;
    }

    public static String getAppSecret() {
    	return appSecret;
    }

    public static String getAuthorizationBasic() {
        return authorizationBasic;
    }

    /**
     * The value is used as a prefix with no separator, so endpoints supply the leading slash.
     */
    public static void setBaseUrl(String baseUrl) {
        BUService.baseUrl = baseUrl;
    }

    public static String getBaseUrl() {
        return baseUrl;
    }

    public static int getBuTimeOut() {
        return buTimeOut;
    }

    public static boolean isBuModeDebug() {
        return buModeDebug;
    }

    public static void setBuModeDebug(boolean buModeDebug) {
        BUService.buModeDebug = buModeDebug;
    }
}
