/*
 * Gives each asset type a distinct power-of-two code from 1 to 2048. Gson reads and writes this
 * code as a string name such as "64". Parcels do not carry the code. They carry the ordinal, which
 * createFromParcel uses as an index into values().
 */
package com.ixvalio.antecipadosdk.Enums;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public enum EnumAssetType implements Parcelable {
    @Expose @SerializedName("1") BANNER(1),
    @Expose @SerializedName("2") DOCUMENT(2),
    @Expose @SerializedName("4") IMAGE(4),
    @Expose @SerializedName("8") BANNER_IPAD(8),
    @Expose @SerializedName("16") BUTTON_LOYALTY(16),
    @Expose @SerializedName("32") PRESSED_BUTTON_LOYALTY(32),
    @Expose @SerializedName("64") VIDEO(64),
    @Expose @SerializedName("128") BANNER_END_SERVICE(128),
    @Expose @SerializedName("256") ADVERTISING(256),
    @Expose @SerializedName("512") PRE_TAKE_PICTURE(512),
    @Expose @SerializedName("1024") PRE_PRINT_BENEFIT(1024),
    @Expose @SerializedName("2048") SELLER_IDENTIFY(2048);

    private final int value;

    EnumAssetType(int value){
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static final Creator<EnumAssetType> CREATOR = new Creator<EnumAssetType>() {
        @Override
        public EnumAssetType createFromParcel(Parcel in) {
            // An ordinal outside 0 to 11 throws ArrayIndexOutOfBoundsException. Reordering or
            // inserting constants changes which constant a given ordinal picks.
            return EnumAssetType.values()[in.readInt()];
        }

        @Override
        public EnumAssetType[] newArray(int size) {
            return new EnumAssetType[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // VIDEO writes 6, its position in the list, not its code 64.
        dest.writeInt(ordinal());
    }
}
