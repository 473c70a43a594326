/*
 * Holds one campaign's benefit data for a person, filled by Gson from its exposed fields and
 * passed between Android components as a Parcelable. writeToParcel writes the fields in a fixed
 * order, and the private Parcel constructor reads them back in that same order. Each of the four
 * rule lists hands the work to its element class's own writeToParcel and CREATOR. Android rebuilds
 * instances through CREATOR, so any new field must be written and read at the same position.
 */
package com.ixvalio.antecipadosdk.Model.API.CampaignAPI;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

public class PersonAvailableBenefitsResponse implements Serializable, Parcelable {

    @Expose
    private final int campaignID;
    @Expose
    private final String name;
    @Expose
    private final int type;
    @Expose
    private final List<PersonCampaignRuleBalance> campaignRuleBalance;
    @Expose
    private final List<PersonBenefitRuleQuantity> benefitRuleQuantity;
    @Expose
    private final List<PersonBenefitRuleExtra> benefitRuleExtra;
    @Expose
    private final List<PersonBenefitLoyaltyPoint> benefitLoyaltyPoint;
    @Expose
    private final boolean limitReached;

    /* Constructor */
    private PersonAvailableBenefitsResponse(Parcel parcel) {
        this.campaignID = parcel.readInt();
        this.name = parcel.readString();
        this.type = parcel.readInt();
        // The element class's CREATOR rebuilds each list. A list written as null comes back as
        // null, not as an empty list.
        this.campaignRuleBalance = parcel.createTypedArrayList(PersonCampaignRuleBalance.CREATOR);
        this.benefitRuleQuantity = parcel.createTypedArrayList(PersonBenefitRuleQuantity.CREATOR);
        this.benefitRuleExtra = parcel.createTypedArrayList(PersonBenefitRuleExtra.CREATOR);
        this.benefitLoyaltyPoint = parcel.createTypedArrayList(PersonBenefitLoyaltyPoint.CREATOR);
        // The boolean is stored as one byte. Writing true puts 1 in the parcel, and reading 1
        // gives true because 1 != 0.
        this.limitReached = parcel.readByte() != 0;
    }

    /* Parcelable */
    @Override
    public int describeContents() {
        // Returning 0 declares that the parceled data holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(this.campaignID);
        out.writeString(this.name);
        out.writeInt(this.type);
        out.writeTypedList(this.campaignRuleBalance);
        out.writeTypedList(this.benefitRuleQuantity);
        out.writeTypedList(this.benefitRuleExtra);
        out.writeTypedList(this.benefitLoyaltyPoint);
        out.writeByte((byte) (this.limitReached ? 1 : 0));
    }

    /**
     * Android calls createFromParcel to rebuild an instance from a parcel. It calls newArray when
     * it needs a typed array of this class.
     */
    public static final Parcelable.Creator<PersonAvailableBenefitsResponse> CREATOR = new Parcelable.Creator<PersonAvailableBenefitsResponse>() {

        @Override
        public PersonAvailableBenefitsResponse createFromParcel(Parcel in) {
            return new PersonAvailableBenefitsResponse(in);
        }

        @Override
        public PersonAvailableBenefitsResponse[] newArray(int size) {
            return new PersonAvailableBenefitsResponse[size];
        }

    };

    /* Getters */
    public int getCampaignId() {
        return this.campaignID;
    }

    public String getName() {
        return this.name;
    }

    public int getType() {
        return this.type;
    }

    public List<PersonCampaignRuleBalance> getCampaignRuleBalance() {
        return this.campaignRuleBalance;
    }

    public List<PersonBenefitRuleQuantity> getBenefitRuleQuantity() {
        return this.benefitRuleQuantity;
    }

    public List<PersonBenefitRuleExtra> getBenefitRuleExtra() {
        return this.benefitRuleExtra;
    }

    public List<PersonBenefitLoyaltyPoint> getBenefitLoyaltyPoint() {
        return this.benefitLoyaltyPoint;
    }

    public boolean getLimitReached() {
        return this.limitReached;
    }

}
