/*
 * Persists a single test-mode flag in a private SharedPreferences file, reading false when it was
 * never set. Changing the flag also marks the shared AntecipadoConfig instance as needing a
 * campaign refresh.
 */
package com.ixvalio.antecipadosdk.Utils.Helpers;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixvalio.antecipadosdk.AntecipadoConfig;

public class ANSharedPreferencesHelper {

    private static final String PREF_TEST = "CAMPAIGN_TEST_PREF";
    private static final String KEY_TEST_MODE = "campaignTest";

    public static boolean isTestMode(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_TEST, Context.MODE_PRIVATE);

        return sharedPreferences.getBoolean(KEY_TEST_MODE, false);
    }

    public static void setTestMode(Context context, boolean testMode) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_TEST, Context.MODE_PRIVATE);
        // commit writes synchronously, so the flag is stored before the refresh is requested
        // below.
        sharedPreferences.edit().putBoolean(KEY_TEST_MODE, testMode).commit();

        AntecipadoConfig config = AntecipadoConfig.getInstance();
        config.setNeedsCampaignRefresh(true);
    }
}
