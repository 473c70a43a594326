/*
 * Carries whether the user has joined a campaign, as a single flag filled by Gson and passed
 * through a Parcel.
 */
package com.ixvalio.antecipadosdk.Model.API.CampaignAPI;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * Flag que informa se o usuário participa da campanha.
 */
public class JoinCampaignResponse implements Serializable, Parcelable {
    private JoinCampaignResponse(Parcel in){
        // The flag is stored as one byte: writeToParcel writes 1 for true and 0 for false, and any
        // nonzero byte reads back as true.
        hasJoined = (in.readByte() != 0);
    }

    public static final Parcelable.Creator<JoinCampaignResponse> CREATOR
            = new Parcelable.Creator<JoinCampaignResponse>() {
        @Override
        public JoinCampaignResponse createFromParcel(Parcel parcel) {
            return new JoinCampaignResponse(parcel);
        }

        @Override
        public JoinCampaignResponse[] newArray(int i) {
            return new JoinCampaignResponse[i];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeByte((byte) (hasJoined ? 1 : 0));
    }

    /**
     * The field is final and has no setter, so once the object is built the flag cannot change.
     */
    @Expose
    private final boolean hasJoined;

    public boolean hasJoined(){
        return this.hasJoined;
    }
}
