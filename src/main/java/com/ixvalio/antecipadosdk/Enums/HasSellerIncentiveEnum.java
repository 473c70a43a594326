/*
 * Defines four seller-incentive settings. Gson uses their lowercase names. Parcels carry the value
 * string, which createFromParcel upper-cases to find the constant.
 */
package com.ixvalio.antecipadosdk.Enums;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Locale;

public enum HasSellerIncentiveEnum implements Parcelable {
    @Expose @SerializedName("none") NONE("none"),
    @Expose @SerializedName("invoice_only") INVOICE_ONLY("invoice_only"),
    @Expose @SerializedName("electronic_invoice_only") ELECTRONIC_INVOICE_ONLY("electronic_invoice_only"),
    @Expose @SerializedName("all") ALL("all");

    private final String value;

    HasSellerIncentiveEnum(String value) {
        this.value = value;
    }

    public static final Creator<HasSellerIncentiveEnum> CREATOR = new Creator<HasSellerIncentiveEnum>() {
        @Override
        public HasSellerIncentiveEnum createFromParcel(Parcel in) {
            // The value "electronic_invoice_only" becomes ELECTRONIC_INVOICE_ONLY. This works only
            // while each value is the lowercase form of its constant name. Any other string throws
            // IllegalArgumentException.
            return HasSellerIncentiveEnum.valueOf(in.readString().toUpperCase(Locale.ROOT));
        }

        @Override
        public HasSellerIncentiveEnum[] newArray(int size) {
            return new HasSellerIncentiveEnum[size];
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
