package com.ixvalio.androidcommon.helpers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

public class UtilsHelper {
    /**
     * True when the active network is connected or connecting. No ConnectivityManager, or no
     * active network, gives false.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null)
            return false;

        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnectedOrConnecting();
    }

    /**
     * Manufacturer and model, e.g. "Samsung SM-G930F". When the model already starts with the
     * manufacturer (case ignored), only the model is used, so the name is not repeated.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            return capitalize(model);
        }
        return capitalize(manufacturer) + " " + model;
    }

    private static String capitalize(String s) {
        if (s == null || s.length() == 0)
            return "";

        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }
}
