/*
 * Defines three settings for when a question is accepted. Gson uses the lowercase names. Parcels
 * carry the value string, and createFromParcel upper-cases it back to the matching constant.
 */
package com.ixvalio.antecipadosdk.Enums;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Locale;

public enum QuestionAcceptanceWhenEnum implements Parcelable {
    @Expose @SerializedName("never") NEVER("never"),
    @Expose @SerializedName("always") ALWAYS("always"),
    @Expose @SerializedName("firstservice") FIRSTSERVICE("firstservice");

    private final String value;

    QuestionAcceptanceWhenEnum(String value) {
        this.value = value;
    }

    public static final Creator<QuestionAcceptanceWhenEnum> CREATOR = new Creator<QuestionAcceptanceWhenEnum>() {
        @Override
        public QuestionAcceptanceWhenEnum createFromParcel(Parcel in) {
            // The value "firstservice" becomes FIRSTSERVICE. The lowercase value must stay the
            // constant name in lowercase for this to match. Otherwise valueOf throws
            // IllegalArgumentException.
            return QuestionAcceptanceWhenEnum.valueOf(in.readString().toUpperCase(Locale.ROOT));
        }

        @Override
        public QuestionAcceptanceWhenEnum[] newArray(int size) {
            return new QuestionAcceptanceWhenEnum[size];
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
