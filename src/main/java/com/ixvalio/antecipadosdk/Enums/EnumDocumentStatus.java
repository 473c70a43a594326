/*
 * Holds the processing states of a document. Gson uses each state's lowercase string.
 * fromStatusCode maps a numeric status to a state, parcels carry the ordinal, and getDescription
 * supplies a Portuguese label for display.
 */
package com.ixvalio.antecipadosdk.Enums;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public enum EnumDocumentStatus implements Parcelable {
    @Expose @SerializedName("invalid") INVALID("invalid"),
    @Expose @SerializedName("processing") PROCESSING("processing"),
    @Expose @SerializedName("verified") VERIFIED("verified"),
    @Expose @SerializedName("processed") PROCESSED("processed"),
    @Expose @SerializedName("waitingpartnerresponse") WAITINGPARTNER("waitingpartnerresponse"),
    @Expose @SerializedName("quarantine") QUARANTINE("quarantine"),
    /**
     * Has an empty serialized name, and fromStatusCode returns it for every code it does not
     * recognise.
     */
    @Expose @SerializedName("") OTHER("");

    private final String value;

    EnumDocumentStatus(String value){
        this.value = value;
    }

    /**
     * Matches only the codes 1, 2, 4, 8, 16 and 64. Any other number falls through to OTHER,
     * including 32, 0 and a sum such as 3.
     */
    public static EnumDocumentStatus fromStatusCode(int documentStatus) {
        if (documentStatus == 1) return INVALID;
        if (documentStatus == 2) return PROCESSING;
        if (documentStatus == 4) return VERIFIED;
        if (documentStatus == 8) return PROCESSED;
        if (documentStatus == 16) return WAITINGPARTNER;
        if (documentStatus == 64) return QUARANTINE;
        return OTHER;
    }

    public String getValue() {
        return value;
    }

    public static final Creator<EnumDocumentStatus> CREATOR = new Creator<EnumDocumentStatus>() {
        @Override
        public EnumDocumentStatus createFromParcel(Parcel in) {
            // Expects the ordinal written by writeToParcel. A reordered constant list changes the
            // meaning of stored ordinals.
            return EnumDocumentStatus.values()[in.readInt()];
        }

        @Override
        public EnumDocumentStatus[] newArray(int size) {
            return new EnumDocumentStatus[size];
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
     * PROCESSING and QUARANTINE share one label. WAITINGPARTNER matches no case, so it reaches the
     * final return and gets the empty string.
     */
    public String getDescription(){
        switch (this){
            case INVALID:
                return "Notas inválidas";
            case PROCESSING:
            case QUARANTINE:
                return "Notas em análise";
            case VERIFIED:
                return "Notas verificadas";
            case PROCESSED:
                return "Notas processadas";
            case OTHER:
                return "Notas não enviadas";
        }
        return "";
    }
}
