/*
 * Defines three triggers for answering a question, for use with Gson and with Android parcels.
 * Gson reads and writes the lowercase serialized names. A parcel carries the value string, and the
 * constant is rebuilt by upper-casing that string and passing it to valueOf.
 */
package com.ixvalio.antecipadosdk.Enums;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Locale;

public enum AnswerQuestionWhenEnum implements Parcelable {
    @Expose @SerializedName("none") NONE("none"),
    @Expose @SerializedName("sendinvoices") SENDINVOICES("sendinvoices"),
    @Expose @SerializedName("printbenefits") PRINTBENEFITS("printbenefits");

    private final String value;

    AnswerQuestionWhenEnum(String value) {
        this.value = value;
    }

    public static final Creator<AnswerQuestionWhenEnum> CREATOR = new Creator<AnswerQuestionWhenEnum>() {
        @Override
        public AnswerQuestionWhenEnum createFromParcel(Parcel in) {
            // The value "sendinvoices" becomes "SENDINVOICES", which matches the constant name. A
            // string that names no constant throws IllegalArgumentException.
            return AnswerQuestionWhenEnum.valueOf(in.readString().toUpperCase(Locale.ROOT));
        }

        @Override
        public AnswerQuestionWhenEnum[] newArray(int size) {
            return new AnswerQuestionWhenEnum[size];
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
