/*
 * Defines nine document types, each tied to one lowercase string. Gson uses that string through
 * @SerializedName, getValue exposes it, and parcels carry it. The parcel round trip depends on
 * each value being the lowercase form of its constant name, so writeToParcel and createFromParcel
 * must change together.
 */
package com.ixvalio.antecipadosdk.Enums;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Locale;

public enum DocumentTypeEnum implements Parcelable {
    @Expose @SerializedName("prize_giving") PRIZE_GIVING("prize_giving"),
    @Expose @SerializedName("unique_bid") UNIQUE_BID("unique_bid"),
    @Expose @SerializedName("lottery") LOTTERY("lottery"),
    @Expose @SerializedName("hint") HINT("hint"),
    @Expose @SerializedName("sealed") SEALED("sealed"),
    @Expose @SerializedName("dream_tree") DREAM_TREE("dream_tree"),
    @Expose @SerializedName("stamp") STAMP("stamp"),
    @Expose @SerializedName("map") MAP("map"),
    @Expose @SerializedName("coupon") COUPON("coupon");

    private final String value;

    DocumentTypeEnum(String value) {
        this.value = value;
    }

    public static final Creator<DocumentTypeEnum> CREATOR = new Creator<DocumentTypeEnum>() {
        @Override
        public DocumentTypeEnum createFromParcel(Parcel in) {
            // Relies on value.toUpperCase(Locale.ROOT) equalling the constant name, e.g.
            // "prize_giving" to PRIZE_GIVING. An unknown string throws IllegalArgumentException.
            return DocumentTypeEnum.valueOf(in.readString().toUpperCase(Locale.ROOT));
        }

        @Override
        public DocumentTypeEnum[] newArray(int size) {
            return new DocumentTypeEnum[size];
        }
    };

    /**
     * Returns the same string used in JSON and parcels, for example "dream_tree" for DREAM_TREE.
     */
    public String getValue() {
        return value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the lowercase value, which createFromParcel reverses. Renaming a constant without
        // changing its value breaks the read-back.
        dest.writeString(value);
    }
}
