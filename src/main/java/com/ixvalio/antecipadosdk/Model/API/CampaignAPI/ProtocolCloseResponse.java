/*
 * Carries a protocol number and token as two exposed Gson string fields and passes them between
 * Android components as a Parcelable. writeToParcel writes both strings, and the private
 * constructor, reached through CREATOR, reads them back in that order.
 */
package com.ixvalio.antecipadosdk.Model.API.CampaignAPI;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class ProtocolCloseResponse implements Parcelable, Serializable {

    @Expose
    private final String protocolNumber;
    @Expose
    private final String protocolToken;

    /* Constructor */
    private ProtocolCloseResponse(Parcel parcel) {
        // The reads follow the order of writeToParcel: number first, then token. A string written
        // as null comes back as null.
        this.protocolNumber = parcel.readString();
        this.protocolToken = parcel.readString();
    }

    /* Parcelable */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.protocolNumber);
        out.writeString(this.protocolToken);
    }

    /**
     * Android calls this CREATOR to rebuild an instance from a parcel or to create a typed array
     * of this class.
     */
    public static final Parcelable.Creator<ProtocolCloseResponse> CREATOR = new Parcelable.Creator<ProtocolCloseResponse>() {

        @Override
        public ProtocolCloseResponse createFromParcel(Parcel in) {
            return new ProtocolCloseResponse(in);
        }

        @Override
        public ProtocolCloseResponse[] newArray(int size) {
            return new ProtocolCloseResponse[size];
        }

    };

}
