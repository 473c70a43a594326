/*
 * Lists four manually entered fields that travel through Gson by lowercase name and through
 * parcels as their value string. createFromParcel upper-cases that string back into the constant
 * name.
 */
package com.ixvalio.antecipadosdk.Enums;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Locale;

public enum ManualFieldEnum implements Parcelable {
    @Expose @SerializedName("store") STORE("store"),
    @Expose @SerializedName("emitter_code") EMITTER_CODE("emitter_code"),
    @Expose @SerializedName("purchase_date") PURCHASE_DATE("purchase_date"),
    @Expose @SerializedName("purchase_value") PURCHASE_VALUE("purchase_value");

    private final String value;

    ManualFieldEnum(String value) {
        this.value = value;
    }

    public static final Creator<ManualFieldEnum> CREATOR = new Creator<ManualFieldEnum>() {
        @Override
        public ManualFieldEnum createFromParcel(Parcel in) {
            // The value "purchase_value" becomes PURCHASE_VALUE. Locale.ROOT keeps the mapping
            // independent of the device language. An unknown string throws
            // IllegalArgumentException.
            return ManualFieldEnum.valueOf(in.readString().toUpperCase(Locale.ROOT));
        }

        @Override
        public ManualFieldEnum[] newArray(int size) {
            return new ManualFieldEnum[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(value);
    }

}
