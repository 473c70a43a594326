/*
 * Holds the gender options, each with a short code and a Portuguese label. getGender and
 * getPosition accept either form. Both walk the constants in declaration order, so NONE, MALE,
 * FEMALE also sets the order of getAllDescription, which getPosition's result counts along.
 */
package com.ixvalio.antecipadosdk.Enums;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public enum EnumGender implements Parcelable {
    @Expose NONE("","Não informar"),
    @Expose @SerializedName("M") MALE("M", "Masculino"),
    @Expose @SerializedName("F") FEMALE("F", "Feminino");

    private final String value;
    private final String description;

    EnumGender(String value, String description) {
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
     * A null or empty input returns null before the loop starts. NONE can therefore be reached
     * only through its description, "Não informar". For example, "F" and "Feminino" both give
     * FEMALE, and any other text gives null.
     */
    public static EnumGender getGender(String value) {
        if(value != null && !value.isEmpty()) {
            for (EnumGender gender : EnumGender.values()) {
                if (gender.getValue().equals(value) || gender.getDescription().equals(value)) {
                    return gender;
                }
            }
        }
        return null;
    }

    private static String[] getAllValues(){
        EnumGender[] values = EnumGender.values();
        String[] items = new String[values.length];
        for (int i = 0; i < items.length; i++) {
            items[i] = values[i].getValue();
        }
        return items;
    }

    public static String[] getAllDescription(){
        EnumGender[] values = EnumGender.values();
        String[] items = new String[values.length];
        for (int i = 0; i < items.length; i++) {
            items[i] = values[i].getDescription();
        }
        return items;
    }

    public static final Creator<EnumGender> CREATOR = new Creator<EnumGender>() {
        @Override
        public EnumGender createFromParcel(Parcel in) {
            return EnumGender.values()[in.readInt()];
        }

        @Override
        public EnumGender[] newArray(int size) {
            return new EnumGender[size];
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

    /**
     * Returns the index plus one. "M", at index 1, returns 2, and "" matches NONE's value and
     * returns 1. No match, including null, returns -1.
     */
    public static int getPosition(String gender) {
        String[] arrValues = EnumGender.getAllValues();
        String[] arrDescription = EnumGender.getAllDescription();
        for (int i = 0; i < arrValues.length; i++) {
            if(arrValues[i].equals(gender) || arrDescription[i].equals(gender)) return ++i;
        }
        return -1;
    }
}
