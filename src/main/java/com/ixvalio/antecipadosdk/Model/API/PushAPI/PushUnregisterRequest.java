/*
 * Builds the request body that unregisters this device from push messages, taking the device id
 * and OS from a DeviceModel and the domain from the app's package name. Every field is set once in
 * the constructor, and @Expose marks each one for Gson output.
 */
package com.ixvalio.antecipadosdk.Model.API.PushAPI;

import android.content.Context;

import com.ixvalio.antecipadosdk.Model.API.BaseAPI.IRequestAntecipado;
import com.ixvalio.antecipadosdk.Model.API.DeviceModel;
import com.ixvalio.antecipadosdk.Utils.ANUtils;
import com.google.gson.annotations.Expose;

public class PushUnregisterRequest
    implements IRequestAntecipado {

    @Expose
    private final String deviceID;

    @Expose
    private final String domain;

    @Expose
    private final String os;

    @Expose
    private final String environment;

    /**
     * Each value is read from the Context at construction, so the body reflects the device and
     * package it was created on.
     */
    public PushUnregisterRequest(Context context) {
        final DeviceModel deviceModel = new DeviceModel(context);

        this.deviceID = deviceModel.getId();
        this.domain = ANUtils.getPackageName(context);
        this.os = deviceModel.getOs();
        // The environment is a fixed code and does not depend on the device or the Context.
        this.environment = "P";
    }

    public String getDeviceID() {
        return deviceID;
    }

    public String getDomain() {
        return domain;
    }

    public String getOs() {
        return os;
    }

    public String getEnvironment() {
        return environment;
    }
}
