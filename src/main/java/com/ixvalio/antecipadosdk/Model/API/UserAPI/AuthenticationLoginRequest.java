/*
 * Username and password request body that can be serialized by Gson through its @Expose fields and
 * passed between Android components as a Parcelable. writeToParcel and the private Parcel
 * constructor must read and write the same two strings in the same order.
 */
package com.ixvalio.antecipadosdk.Model.API.UserAPI;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.ixvalio.antecipadosdk.Model.API.BaseAPI.IRequestAntecipado;
import com.google.gson.annotations.Expose;

public class AuthenticationLoginRequest implements IRequestAntecipado, Parcelable {

    @Expose
    private final String username;

    @Expose
    private final String password;

    public AuthenticationLoginRequest(@NonNull String username, @NonNull String password) {
        this.username = username;
        this.password = password;

    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    /**
     * Android uses this CREATOR to rebuild instances from a Parcel; newArray only allocates an
     * empty array of the given size.
     */
    public static final Creator<AuthenticationLoginRequest> CREATOR
            = new Creator<AuthenticationLoginRequest>() {
        public AuthenticationLoginRequest createFromParcel(Parcel in) {
            return new AuthenticationLoginRequest(in);
        }

        public AuthenticationLoginRequest[] newArray(int size) {
            return new AuthenticationLoginRequest[size];
        }
    };

    /**
     * The fields are read back in the order writeToParcel wrote them, username and then password,
     * so that the two values do not swap.
     */
    private AuthenticationLoginRequest(Parcel in) {
        username = in.readString();
        password = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(username);
        dest.writeString(password);
    }
}
