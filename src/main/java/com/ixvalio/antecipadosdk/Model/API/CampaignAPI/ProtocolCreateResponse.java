/*
 * Holds an owner key, a campaign id, a protocol number and a protocol token as strings. Gson fills
 * the fields, and the object is parceled in that fixed order. Unlike ProtocolCloseResponse, every
 * field can be changed through setters, so a caller can adjust values after deserialization and
 * before writeToParcel copies them into a Parcel.
 */
package com.ixvalio.antecipadosdk.Model.API.CampaignAPI;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ProtocolCreateResponse implements Parcelable, Serializable {

    @Expose
    private String ownerKey;
    /**
     * Gson maps the JSON key "campaign" to this field, so the name campaignId does not appear in
     * the payload.
     */
    @Expose
    @SerializedName("campaign")
    private String campaignId;
    @Expose
    private String protocolNumber;
    @Expose
    private String protocolToken;

    /* Constructor */
    private ProtocolCreateResponse(Parcel parcel) {
        // The reads follow the order of writeToParcel: ownerKey, campaignId, protocolNumber,
        // protocolToken. All four are strings, so a reordering would not fail; it would silently
        // swap the values.
        this.ownerKey = parcel.readString();
        this.campaignId = parcel.readString();
        this.protocolNumber = parcel.readString();
        this.protocolToken = parcel.readString();
    }

    /* Getters and Setters */
    public String getOwnerKey() {
        return this.ownerKey;
    }
    public void setOwnerKey(String ownerKey) {
        this.ownerKey = ownerKey;
    }

    public String getCampaignId() {
        return this.campaignId;
    }
    public void setCampaignId(String campaignId) {
        this.campaignId = campaignId;
    }

    public String getProtocolNumber() {
        return this.protocolNumber;
    }
    public void setProtocolNumber(String protocolNumber) {
        this.protocolNumber = protocolNumber;
    }

    public String getProtocolToken() {
        return this.protocolToken;
    }
    public void setProtocolToken(String protocolToken) {
        this.protocolToken = protocolToken;
    }

    /* Parcelable */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Writes the current field values, including any set through the setters, so the parceled
        // copy reflects changes made after deserialization.
        out.writeString(this.ownerKey);
        out.writeString(this.campaignId);
        out.writeString(this.protocolNumber);
        out.writeString(this.protocolToken);
    }

    public static final Parcelable.Creator<ProtocolCreateResponse> CREATOR = new Parcelable.Creator<ProtocolCreateResponse>() {

        @Override
        public ProtocolCreateResponse createFromParcel(Parcel in) {
            return new ProtocolCreateResponse(in);
        }

        @Override
        public ProtocolCreateResponse[] newArray(int size) {
            return new ProtocolCreateResponse[size];
        }

    };

}
