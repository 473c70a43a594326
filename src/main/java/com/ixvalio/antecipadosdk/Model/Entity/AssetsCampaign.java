package com.ixvalio.antecipadosdk.Model.Entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * File attached to a campaign, such as its banner. Travels inside Campaign, so it is both
 * Parcelable and Serializable.
 */
public class AssetsCampaign implements Parcelable, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Numeric EnumAssetType value, e.g. 1 for BANNER and 2048 for SELLER_IDENTIFY.
     */
    @Expose
    private int type;
    /**
     * File name under the "campaign-asset" folder of the campaign files host.
     */
    @Expose
    private String filename;

    /**
     * Order must match writeToParcel exactly.
     */
    private AssetsCampaign(Parcel in) {
        type = in.readInt();
        filename = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(filename);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AssetsCampaign> CREATOR = new Creator<AssetsCampaign>() {
        @Override
        public AssetsCampaign createFromParcel(Parcel in) {
            return new AssetsCampaign(in);
        }

        @Override
        public AssetsCampaign[] newArray(int size) {
            return new AssetsCampaign[size];
        }
    };

    public int getType() {
        return type;
    }

    public String getFilename() {
        return filename;
    }

    /**
     * Compared by value, because Campaign.equals compares asset lists.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AssetsCampaign that = (AssetsCampaign) o;

        if (type != that.type) return false;
        return filename != null ? filename.equals(that.filename) : that.filename == null;
    }

    @Override
    public int hashCode() {
        int result = type;
        result = 31 * result + (filename != null ? filename.hashCode() : 0);
        return result;
    }
}
