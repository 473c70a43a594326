/*
 * Request body that registers a push token. A caller fills it through the setters and sends it.
 * Only the @Expose fields are written, keyed by their field names. device is written as a nested
 * JSON object.
 */
package com.ixvalio.antecipadosdk.Model.API.PushAPI;

import com.ixvalio.antecipadosdk.Model.API.BaseAPI.IRequestAntecipado;
import com.ixvalio.antecipadosdk.Model.API.DeviceModel;
import com.google.gson.annotations.Expose;

/**
 * Registers a push token for a user and device.
 */
public class PushTokenRequest implements IRequestAntecipado {

    @Expose
    private String userID;

    @Expose
    private String token;

    /**
     * Package name of the host app.
     */
    @Expose
    private String domain;

    @Expose
    private String environment;

    @Expose
    private DeviceModel device;

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setEnvironment(String environment) {
        this.environment = environment;
    }

    public void setDevice(DeviceModel device) {
        this.device = device;
    }
}
