/*
 * Carries the answer to whether the user may take part in a campaign, together with a message, and
 * round-trips both through a Parcel. writeToParcel stores the flag and then the message, and the
 * Parcel constructor reads them in the same order.
 */
package com.ixvalio.antecipadosdk.Model.API.CampaignAPI;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * Flag que informa se o usuário pode participar da campanha.
 */
public class CanParticipateResponse implements Serializable, Parcelable {

    /**
     * Construtor para o "Parcelable".
     * @param in Parcelable.
     */
    private CanParticipateResponse(Parcel in){
        // The flag travels as a byte: writeToParcel writes 1 for true and 0 for false, and any
        // nonzero byte reads back as true.
        canParticipate = in.readByte() != 0;
        message = in.readString();
    }

    public static final Creator<CanParticipateResponse> CREATOR
            = new Creator<CanParticipateResponse>() {
        @Override
        public CanParticipateResponse createFromParcel(Parcel parcel) {
            return new CanParticipateResponse(parcel);
        }

        @Override
        public CanParticipateResponse[] newArray(int i) {
            return new CanParticipateResponse[i];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeByte((byte)(this.canParticipate ? 1 : 0));
        parcel.writeString(this.message);
    }

    @Expose
    private boolean canParticipate;

    /**
     * Returns the flag that Gson filled from the canParticipate field or that the parcel restored.
     */
    public boolean canParticipate() {
        return canParticipate;
    }

    public void setCanParticipate(boolean canParticipate) {
        this.canParticipate = canParticipate;
    }

    @Expose
    private String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
