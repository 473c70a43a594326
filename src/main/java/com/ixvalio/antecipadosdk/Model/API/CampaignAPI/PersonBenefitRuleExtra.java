/*
 * Holds the available and selected quantities for one extra-benefit rule. Gson fills the exposed
 * fields, and the object is parceled as three ints in a fixed order. It travels in the
 * benefitRuleExtra list of PersonAvailableBenefitsResponse, whose parcel code calls this class's
 * writeToParcel and CREATOR.
 */
package com.ixvalio.antecipadosdk.Model.API.CampaignAPI;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class PersonBenefitRuleExtra implements Serializable, Parcelable {

    @Expose
    private final int ruleID;
    @Expose
    private final int availableQuantity;
    @Expose
    private final int selectedQuantity;

    /* Constructor */
    private PersonBenefitRuleExtra(Parcel parcel) {
        // Reads ruleID, availableQuantity and selectedQuantity in exactly the order writeToParcel
        // writes them.
        this.ruleID = parcel.readInt();
        this.availableQuantity = parcel.readInt();
        this.selectedQuantity = parcel.readInt();
    }

    /* Parcelable */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(this.ruleID);
        out.writeInt(this.availableQuantity);
        out.writeInt(this.selectedQuantity);
    }

    public static final Parcelable.Creator<PersonBenefitRuleExtra> CREATOR = new Parcelable.Creator<PersonBenefitRuleExtra>() {

        @Override
        public PersonBenefitRuleExtra createFromParcel(Parcel in) {
            return new  PersonBenefitRuleExtra(in);
        }

        @Override
        public PersonBenefitRuleExtra[] newArray(int size) {
            return new PersonBenefitRuleExtra[size];
        }

    };

    /* Getters */
    public int getRuleId() {
        return this.ruleID;
    }

    /**
     * Unlike the other getters here, this accessor and selectedQuantity() have no get prefix, so
     * callers must use these exact names.
     */
    public int availableQuantity() { return this.availableQuantity; }

    public int selectedQuantity() {
        return this.selectedQuantity;
    }

}
