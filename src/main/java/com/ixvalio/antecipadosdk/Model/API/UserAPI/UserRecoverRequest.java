/*
 * Account-recovery request that carries only a username. Gson reads it through @Expose, and it can
 * also be passed between components as a Parcelable. The username can be replaced after
 * construction, and there is no getter for it.
 */
package com.ixvalio.antecipadosdk.Model.API.UserAPI;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixvalio.antecipadosdk.Model.API.BaseAPI.IRequestAntecipado;
import com.google.gson.annotations.Expose;

public class UserRecoverRequest implements IRequestAntecipado, Parcelable {

    @Expose
    private String username;

    public UserRecoverRequest(String username) {
        this.username = username;
    }

    /**
     * A value set here is what writeToParcel writes next and what Gson serializes next.
     */
    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * Reads back the single string written by writeToParcel, which is used by CREATOR.
     */
    private UserRecoverRequest(Parcel in) {
        username = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(username);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UserRecoverRequest> CREATOR
            = new Creator<UserRecoverRequest>() {
        public UserRecoverRequest createFromParcel(Parcel in) {
            return new UserRecoverRequest(in);
        }

        public UserRecoverRequest[] newArray(int size) {
            return new UserRecoverRequest[size];
        }
    };
}
