package com.ixvalio.antecipadosdk.Model.API.UserAPI;

import com.ixvalio.antecipadosdk.Model.API.BaseAPI.IRequestAntecipado;
import com.google.gson.annotations.Expose;

/**
 * Password change body: the user id, the current password and the new one, all in plain text.
 */
public class UserChangePassword implements IRequestAntecipado {

    @Expose
    private final String userID;

    @Expose
    private String password;

    @Expose
    private String newPassword;

    public UserChangePassword(String userID) {
        this.userID = userID;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }
}
