/*
 * Groups campaigns under one id and name, filled from JSON by Gson (id under the "campaignGroupID"
 * key) and passed between Android components as a Parcelable. Its campaigns sit in a list called
 * subgroups, and each one is parceled through Campaign's own writeToParcel and CREATOR, so
 * parceling a group also carries every campaign's balances and lottery numbers.
 */
package com.ixvalio.antecipadosdk.Model.API;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class CampaignGroup implements Parcelable, Serializable
{
    @Expose @SerializedName("campaignGroupID")
    private int campaignGroupId;
    @Expose
    private String groupName;
    @Expose
    private List<Campaign> subgroups;

    /**
     * Constructor
     */
    private CampaignGroup(Parcel in){
        // Read order must mirror writeToParcel: the int id, then the name, then the typed campaign
        // list; any change to one method needs the same change in the other.
        campaignGroupId = in.readInt();
        groupName = in.readString();
        subgroups = in.createTypedArrayList(Campaign.CREATOR);
    }

    /**
     * Parcelable Methods
     */
    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(campaignGroupId);
        dest.writeString(groupName);
        dest.writeTypedList(subgroups);
    }

    public static final Creator<CampaignGroup> CREATOR = new Creator<CampaignGroup>()
    {
        @Override
        public CampaignGroup createFromParcel(Parcel in)
        {
            return new CampaignGroup(in);
        }

        @Override
        public CampaignGroup[] newArray(int size)
        {
            return new CampaignGroup[size];
        }
    };

    /**
     * Getter and Setters
     */

    public int getCampaignGroupId()
    {
        return campaignGroupId;
    }

    public void setCampaignGroupId(int campaignGroupId)
    {
        this.campaignGroupId = campaignGroupId;
    }

    public String getGroupName()
    {
        return groupName;
    }

    public void setGroupName(String groupName)
    {
        this.groupName = groupName;
    }

    /**
     * Each element is a Campaign, not a nested CampaignGroup; the list is returned as stored and
     * is null when the JSON or parcel had none.
     */
    public List<Campaign> getSubgroups()
    {
        return subgroups;
    }

    public void setSubgroups(List<Campaign> subgroups)
    {
        this.subgroups = subgroups;
    }
}
