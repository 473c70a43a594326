/*
 * Lists four input kinds, each tied to a lowercase string. Gson uses the string, getValue returns
 * it, and parcels carry it. createFromParcel turns it back into a constant by upper-casing it.
 */
package com.ixvalio.antecipadosdk.Enums;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Locale;

public enum EnumInputTypes implements Parcelable {
    @Expose @SerializedName("nfe") NFE("nfe"),
    @Expose @SerializedName("nfce") NFCE("nfce"),
    @Expose @SerializedName("receipt") RECEIPT("receipt"),
    @Expose @SerializedName("sealed_ticket") SEALED_TICKET("sealed_ticket");

    private final String value;

    EnumInputTypes(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public static final Creator<EnumInputTypes> CREATOR = new Creator<EnumInputTypes>() {
        @Override
        public EnumInputTypes createFromParcel(Parcel in) {
            // The value "sealed_ticket" becomes SEALED_TICKET. Locale.ROOT avoids changes to
            // letters that depend on the device locale. A string with no matching constant throws
            // IllegalArgumentException.
            return EnumInputTypes.valueOf(in.readString().toUpperCase(Locale.ROOT));
        }

        @Override
        public EnumInputTypes[] newArray(int size) {
            return new EnumInputTypes[size];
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
