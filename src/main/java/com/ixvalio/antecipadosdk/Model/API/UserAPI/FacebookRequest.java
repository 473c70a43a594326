/*
 * Holds the Facebook identity sent to the backend. It can be built from a Facebook Profile, sent
 * through Gson using the wire names in @SerializedName, passed as a Parcelable, or flattened into
 * a string map by toMap. All of these forms use the same four fields, so the parcel reader and
 * writer must keep the same order.
 */
package com.ixvalio.antecipadosdk.Model.API.UserAPI;

import android.os.Parcel;
import android.os.Parcelable;

import com.facebook.Profile;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class FacebookRequest implements Parcelable, Serializable {

    /**
     * The Java field is facebookId, but both Gson and toMap use the key "facebookID".
     */
    @SerializedName(value = "facebookID")
    @Expose
    private String facebookId;

    @SerializedName(value = "facebookUsername")
    @Expose
    private String facebookUsername;

    @SerializedName(value = "facebookProfile")
    @Expose
    private String facebookProfile;

    @SerializedName(value = "facebookVerified")
    @Expose
    private int facebookVerified;

    /**
     * The profile and its link URI are both dereferenced, so both must be non-null. The verified
     * flag always starts at 0 and can only be changed later through its setter.
     */
    public FacebookRequest(Profile profile)
    {
        this.facebookId = profile.getId();
        this.facebookUsername = profile.getName();
        this.facebookProfile = profile.getLinkUri().toString();
        this.facebookVerified = 0;
    }

    /**
     * The read order (id, username, profile link, verified int) must match writeToParcel exactly.
     */
    private FacebookRequest(Parcel in) {
        facebookId = in.readString();
        facebookUsername = in.readString();
        facebookProfile = in.readString();
        facebookVerified = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(facebookId);
        dest.writeString(facebookUsername);
        dest.writeString(facebookProfile);
        dest.writeInt(facebookVerified);
    }

    public String getFacebookId() {
        return facebookId;
    }

    public void setFacebookId(String facebookId) {
        this.facebookId = facebookId;
    }

    public String getFacebookUsername() {
        return facebookUsername;
    }

    public void setFacebookUsername(String facebookUsername) {
        this.facebookUsername = facebookUsername;
    }

    public String getFacebookProfile() {
        return facebookProfile;
    }

    public void setFacebookProfile(String facebookProfile) {
        this.facebookProfile = facebookProfile;
    }

    public int getFacebookVerified() {
        return facebookVerified;
    }

    public void setFacebookVerified(int facebookVerified) {
        this.facebookVerified = facebookVerified;
    }

    public Map<String, String> toMap() {
        final Map<String, String> map = new HashMap<>();

        map.put("facebookID", this.facebookId);
        map.put("facebookUsername", this.facebookUsername);
        map.put("facebookProfile", this.facebookProfile);
        map.put("facebookVerified", String.valueOf(this.facebookVerified));

        return map;
    }

    public static final Creator<FacebookRequest> CREATOR
            = new Creator<FacebookRequest>() {
        public FacebookRequest createFromParcel(Parcel in) {
            return new FacebookRequest(in);
        }

        public FacebookRequest[] newArray(int size) {
            return new FacebookRequest[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
