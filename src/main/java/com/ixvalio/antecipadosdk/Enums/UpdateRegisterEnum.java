/*
 * Defines two settings for when the registration update applies. Gson uses their lowercase names.
 * Parcels carry the value string, which createFromParcel upper-cases to find the constant.
 */
package com.ixvalio.antecipadosdk.Enums;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Locale;

public enum UpdateRegisterEnum implements Parcelable {
    @Expose @SerializedName("always") ALWAYS("always"),
    @Expose @SerializedName("first_service") FIRST_SERVICE("first_service");

    private final String value;

    UpdateRegisterEnum(String value) {
        this.value = value;
    }

    public static final Parcelable.Creator<UpdateRegisterEnum> CREATOR = new Parcelable.Creator<UpdateRegisterEnum>() {
        @Override
        public UpdateRegisterEnum createFromParcel(Parcel source) {
            // The value "first_service" becomes FIRST_SERVICE. Locale.ROOT keeps the conversion
            // the same on every device. A string naming no constant throws
            // IllegalArgumentException.
            return UpdateRegisterEnum.valueOf(source.readString().toUpperCase(Locale.ROOT));
        }

        @Override
        public UpdateRegisterEnum[] newArray(int size) {
            return new UpdateRegisterEnum[size];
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
