/*
 * Describes one campaign with its id, name, counts of benefits delivered overall and today, and
 * nested lists of Balance and LotteryNumber entries. It is filled from JSON by Gson and passed
 * between Android components as a Parcelable. When parceled, each nested list is written with its
 * element type's own writeToParcel and rebuilt with that type's CREATOR, so one campaign carries
 * all its balances and lottery numbers. Setters let callers replace any field after construction.
 */
package com.ixvalio.antecipadosdk.Model.API;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Campaign implements Parcelable, Serializable {

    /**
     * The JSON key is campaignID while the field is campaignId, so the SerializedName mapping has
     * to stay if the field is renamed.
     */
    @Expose @SerializedName("campaignID")
    private int campaignId;
    @Expose
    private String name;
    @Expose
    private int benefitsDelivered;
    @Expose
    private int benefitsDeliveredToday;
    @Expose
    private List<Balance> balances;
    @Expose
    private List<LotteryNumber> lotteryNumbers;

    /**
     * Constructor
     */
    private Campaign(Parcel in){
        campaignId = in.readInt();
        name = in.readString();
        benefitsDelivered = in.readInt();
        benefitsDeliveredToday = in.readInt();
        // The two typed lists are read in the same order writeToParcel writes them;
        // createTypedArrayList uses each element type's CREATOR, so Balance and LotteryNumber must
        // remain Parcelable.
        balances = in.createTypedArrayList(Balance.CREATOR);
        lotteryNumbers = in.createTypedArrayList(LotteryNumber.CREATOR);
    }

    /**
     * Parcelable Methods
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(campaignId);
        dest.writeString(name);
        dest.writeInt(benefitsDelivered);
        dest.writeInt(benefitsDeliveredToday);
        // writeTypedList accepts a null list and createTypedArrayList reads it back as null, so a
        // campaign parsed without balances or lottery numbers keeps null rather than an empty
        // list.
        dest.writeTypedList(balances);
        dest.writeTypedList(lotteryNumbers);
    }

    public static final Creator<Campaign> CREATOR = new Creator<Campaign>() {
        @Override
        public Campaign createFromParcel(Parcel in) {
            return new Campaign(in);
        }

        @Override
        public Campaign[] newArray(int size) {
            return new Campaign[size];
        }
    };

    /**
     * Getter and Setters
     */

    public int getCampaignId()
    {
        return campaignId;
    }

    public void setCampaignId(int campaignId)
    {
        this.campaignId = campaignId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getBenefitsDelivered() {
        return benefitsDelivered;
    }

    public void setBenefitsDelivered(int benefitsDelivered) {
        this.benefitsDelivered = benefitsDelivered;
    }

    public int getBenefitsDeliveredToday() {
        return benefitsDeliveredToday;
    }

    public void setBenefitsDeliveredToday(int benefitsDeliveredToday) {
        this.benefitsDeliveredToday = benefitsDeliveredToday;
    }

    /**
     * Returns the stored list itself, so changes the caller makes to it show up in this campaign.
     */
    public List<Balance> getBalances() {
        return balances;
    }

    public void setBalances(List<Balance> balances) {
        this.balances = balances;
    }

    public List<LotteryNumber> getLotteryNumbers()
    {
        return lotteryNumbers;
    }

    public void setLotteryNumbers(List<LotteryNumber> lotteryNumbers)
    {
        this.lotteryNumbers = lotteryNumbers;
    }
}
