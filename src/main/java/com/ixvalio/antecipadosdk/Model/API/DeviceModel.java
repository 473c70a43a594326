/*
 * Captures the running device once, at construction: the Android ID from secure settings, a device
 * name from UtilsHelper, the fixed text android, and the OS release string. All four fields are
 * final and only read afterwards. Gson writes them under the keys id, model, OS and OSVersion.
 */
package com.ixvalio.antecipadosdk.Model.API;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.ixvalio.androidcommon.helpers.UtilsHelper;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DeviceModel {

    @Expose
    private final String id;
    @Expose
    private final String model;
    @SerializedName("OS")
    @Expose
    private final String os;
    @Expose
    @SerializedName("OSVersion")
    private final String osVersion;

    public DeviceModel(Context context) {
        id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        model = UtilsHelper.getDeviceName();
        os = "android";
        osVersion = Build.VERSION.RELEASE;
    }

    public String getId() {
        return id;
    }

    public String getModel() {
        return model;
    }

    public String getOs() {
        return os;
    }

    public String getOsVersion() {
        return osVersion;
    }
}
