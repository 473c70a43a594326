/*
 * Keeps a campaign token and its expiry in the shared preferences file through AuthManager under
 * its own keys, and offers a static way to erase them.
 */
package com.ixvalio.antecipadosdk.Manager.Authentication;

import android.content.Context;
import android.content.SharedPreferences;

public class AuthCampaign extends AuthManager {

    private static final String SERVICE_TOKEN_CAMPAIGN = "tokenCampaign";
    private static final String SERVICE_EXPIRATION_CAMPAIGN = "tokenExpirationCampaign";

    public AuthCampaign(Context context) {
        super(context);
    }

    /**
     * This command is used to remove the token of campaign.
     *
     * @param context Context to be used for getting {@link SharedPreferences}
     */
    public static void resetToken(final Context context) {
        // Only the stored keys are cleared; instances already in memory keep their loaded token
        // until their own expiry check resets it, and a later save() on them writes it back.
        SharedPreferences sharedPreferences = context.getSharedPreferences(SERVICE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(SERVICE_TOKEN_CAMPAIGN);
        editor.remove(SERVICE_EXPIRATION_CAMPAIGN);
        editor.commit();
    }

    @Override
    protected String getServiceNameToken() {
        return SERVICE_TOKEN_CAMPAIGN;
    }

    @Override
    protected String getServiceNameExpiration() {
        return SERVICE_EXPIRATION_CAMPAIGN;
    }
}
