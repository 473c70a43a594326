/*
 * Holds a URL with an app id and secret for a partner connection, read from API JSON by Gson and
 * carried between components as a Parcelable or Serializable; the three strings are parcelled in
 * one fixed order.
 */
package com.ixvalio.antecipadosdk.Model.API;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PartnerConnection implements Serializable, Parcelable {

    @Expose
    @SerializedName("url")
    private final String url;

    /**
     * The JSON "appID" fills key, and "secret" fills pass.
     */
    @Expose
    @SerializedName("appID")
    private final String key;

    @Expose
    @SerializedName("secret")
    private final String pass;

    /**
     * Reads url, key and pass in the order writeToParcel writes them; changing one order alone
     * swaps the values.
     */
    PartnerConnection(Parcel parcel){
        url = parcel.readString();
        key = parcel.readString();
        pass = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(key);
        dest.writeString(pass);
    }

    public static final Parcelable.Creator<PartnerConnection> CREATOR = new Parcelable.Creator<PartnerConnection>() {
        public PartnerConnection createFromParcel(Parcel in) {
            return new PartnerConnection(in);
        }

        public PartnerConnection[] newArray(int size) {
            return new PartnerConnection[size];
        }
    };

}
