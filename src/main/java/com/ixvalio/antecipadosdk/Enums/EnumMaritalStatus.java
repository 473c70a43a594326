/*
 * Holds the marital-status options, each with a one-letter code and a Portuguese label.
 * getMaritalStatus and getPosition accept either the code or the label. Both, like
 * getAllDescription, follow the declaration order NONE, SINGLE, MARRIED, DIVORCED, WIDOWER, so a
 * position from getPosition lines up with the description array shifted by one. Parcels carry the
 * ordinal.
 */
package com.ixvalio.antecipadosdk.Enums;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public enum EnumMaritalStatus implements Parcelable {
    @Expose NONE("","Não informar"),
    @Expose @SerializedName("S") SINGLE("S", "Solteiro"),
    @Expose @SerializedName("C") MARRIED("C", "Casado"),
    @Expose @SerializedName("D") DIVORCED("D", "Divorciado"),
    @Expose @SerializedName("V") WIDOWER("V", "Viúvo");

    private final String value;

    private final String description;

    EnumMaritalStatus(String value, String description) {
        this.value = value;
        this.description = description;
    }

    public String getValue() {
        return value;
    }
    private String getDescription() {
        return description;
    }

    /**
     * A null or empty input returns null at once, so NONE is found only through "Não informar".
     * For example, "C" or "Casado" gives MARRIED, and unmatched text gives null.
     */
    public static EnumMaritalStatus getMaritalStatus(String value) {
        if(value != null && !value.isEmpty()) {
            for (EnumMaritalStatus status : EnumMaritalStatus.values()) {
                if (status.getValue().equals(value) || status.getDescription().equals(value)) {
                    return status;
                }
            }
        }
        return null;
    }

    /**
     * Builds a new array on each call, in declaration order, with "Não informar" first.
     */
    public static String[] getAllDescription(){
        EnumMaritalStatus[] values = EnumMaritalStatus.values();
        String[] items = new String[values.length];
        for (int i = 0; i < items.length; i++) {
            items[i] = values[i].getDescription();
        }
        return items;
    }

    private static String[] getAllValues(){
        EnumMaritalStatus[] values = EnumMaritalStatus.values();
        String[] items = new String[values.length];
        for (int i = 0; i < items.length; i++) {
            items[i] = values[i].getValue();
        }
        return items;
    }

    /**
     * Compares each code and each label in order and returns the index plus one. "D", at index 3,
     * returns 4, "Viúvo" returns 5, and "" matches NONE and returns 1. A null or unmatched input
     * returns -1.
     */
    public static int getPosition(String maritalStatus) {
        String[] arrValues = EnumMaritalStatus.getAllValues();
        String[] arrDescription = EnumMaritalStatus.getAllDescription();
        for (int i = 0; i < arrValues.length; i++) {
            if(arrValues[i].equals(maritalStatus) || arrDescription[i].equals(maritalStatus)) return ++i;
        }
        return -1;
    }

    public static final Creator<EnumMaritalStatus> CREATOR = new Creator<EnumMaritalStatus>() {
        @Override
        public EnumMaritalStatus createFromParcel(Parcel in) {
            // The ordinal indexes values() directly, so a value outside 0 to 4 throws
            // ArrayIndexOutOfBoundsException.
            return EnumMaritalStatus.values()[in.readInt()];
        }

        @Override
        public EnumMaritalStatus[] newArray(int size) {
            return new EnumMaritalStatus[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ordinal());
    }
}
