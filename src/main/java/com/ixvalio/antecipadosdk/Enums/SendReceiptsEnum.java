/*
 * Defines two receipt-sending targets for Gson and parcels. writeToParcel sends the value string,
 * and createFromParcel upper-cases it and looks the constant up by name.
 */
package com.ixvalio.antecipadosdk.Enums;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Locale;

public enum SendReceiptsEnum implements Parcelable {
    @Expose @SerializedName("campaign") CAMPAIGN("campaign"),
    /**
     * The value "IXVALIO" differs from the serialized name "ixvalio". Gson uses the lowercase name,
     * while parcels use the uppercase value.
     */
    @Expose @SerializedName("ixvalio") IXVALIO("IXVALIO");

    private final String value;

    SendReceiptsEnum(String value) {
        this.value = value;
    }

    public static final Creator<SendReceiptsEnum> CREATOR = new Creator<SendReceiptsEnum>() {
        @Override
        public SendReceiptsEnum createFromParcel(Parcel in) {
            // "campaign" becomes CAMPAIGN, and "IXVALIO" is already upper case, so both constants
            // read back correctly. Any other string throws IllegalArgumentException.
            return SendReceiptsEnum.valueOf(in.readString().toUpperCase(Locale.ROOT));
        }

        @Override
        public SendReceiptsEnum[] newArray(int size) {
            return new SendReceiptsEnum[size];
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
