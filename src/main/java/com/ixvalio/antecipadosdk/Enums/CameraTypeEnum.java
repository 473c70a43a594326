/*
 * Defines three camera-type constants that travel through Gson by their lowercase serialized
 * names. Through parcels they travel as the value string, which createFromParcel upper-cases back
 * into the constant name.
 */
package com.ixvalio.antecipadosdk.Enums;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Locale;

public enum CameraTypeEnum implements Parcelable {
    @Expose @SerializedName("choose_type") CHOOSE_TYPE("choose_type"),
    @Expose @SerializedName("take_picture") TAKE_PICTURE("take_picture"),
    @Expose @SerializedName("read_electronic_code") READ_ELECTRONIC_CODE("read_electronic_code");

    private final String value;

    CameraTypeEnum(String value) {
        this.value = value;
    }

    public static final Creator<CameraTypeEnum> CREATOR = new Creator<CameraTypeEnum>() {
        @Override
        public CameraTypeEnum createFromParcel(Parcel in) {
            // For example, "read_electronic_code" upper-cases to READ_ELECTRONIC_CODE. Locale.ROOT
            // makes the result the same under every device locale. An unknown string throws
            // IllegalArgumentException.
            return CameraTypeEnum.valueOf(in.readString().toUpperCase(Locale.ROOT));
        }

        @Override
        public CameraTypeEnum[] newArray(int size) {
            return new CameraTypeEnum[size];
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
