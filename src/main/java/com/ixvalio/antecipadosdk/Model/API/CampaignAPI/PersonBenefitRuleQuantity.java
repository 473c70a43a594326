/*
 * Describes one quantity-based benefit rule: two ids, a divider value, two flags, and the
 * available and selected quantities. Gson fills the exposed fields. The object travels in the
 * benefitRuleQuantity list of PersonAvailableBenefitsResponse, whose parcel code calls
 * writeToParcel and CREATOR. The private constructor reads back exactly what writeToParcel writes:
 * two ints, a float, two flag bytes and two ints, in that order.
 */
package com.ixvalio.antecipadosdk.Model.API.CampaignAPI;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class PersonBenefitRuleQuantity implements Serializable, Parcelable {

    @Expose
    private final int ruleID;
    @Expose
    private final int campValueID;
    @Expose
    private final float dividerValue;
    @Expose
    private final boolean isBalanceKeeped;
    @Expose
    private final boolean showCalculatedBalance;
    @Expose
    private final int availableQuantity;
    @Expose
    private final int selectedQuantity;

    /* Constructor */
    private PersonBenefitRuleQuantity(Parcel parcel) {
        // The field order is the wire format. Reading the flag bytes before dividerValue would
        // shift every later value and corrupt them all.
        this.ruleID = parcel.readInt();
        this.campValueID = parcel.readInt();
        this.dividerValue = parcel.readFloat();
        // Each flag is stored as one byte, 1 for true and 0 for false. Any nonzero byte reads as
        // true.
        this.isBalanceKeeped = parcel.readByte() != 0;
        this.showCalculatedBalance = parcel.readByte() != 0;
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
        out.writeInt(this.campValueID);
        // dividerValue is written as a 4-byte float, matching the readFloat in the constructor.
        out.writeFloat(this.dividerValue);
        out.writeByte((byte) (this.isBalanceKeeped ? 1 : 0));
        out.writeByte((byte) (this.showCalculatedBalance ? 1 : 0));
        out.writeInt(this.availableQuantity);
        out.writeInt(this.selectedQuantity);
    }

    public static final Parcelable.Creator<PersonBenefitRuleQuantity> CREATOR = new Parcelable.Creator<PersonBenefitRuleQuantity>() {

        @Override
        public PersonBenefitRuleQuantity createFromParcel(Parcel in) {
            return new PersonBenefitRuleQuantity(in);
        }

        @Override
        public PersonBenefitRuleQuantity[] newArray(int size) {
            return new PersonBenefitRuleQuantity[size];
        }

    };

    /* Getters */
    public int getRuleId() {
        return this.ruleID;
    }

    public int getCampValueId() {
        return this.campValueID;
    }

    public float getDividerValue() {
        return this.dividerValue;
    }

    public boolean isBalanceKeeped() {
        return this.isBalanceKeeped;
    }

    public boolean showCalculatedBalance() {
        return this.showCalculatedBalance;
    }

    public int getAvailableQuantity() {
        return this.availableQuantity;
    }

    public int getSelectedQuantity() { return this.selectedQuantity;}

}
