/*
 * Holds the balance for one campaign rule, filled from exposed Gson fields. It is parceled as an
 * int, a string, a flag byte and a float, in that order. It arrives in the campaignRuleBalance
 * list of PersonAvailableBenefitsResponse. Unlike the other rule types, its name and default flag
 * can be changed after creation through setters, while the id and balance stay fixed.
 */
package com.ixvalio.antecipadosdk.Model.API.CampaignAPI;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class PersonCampaignRuleBalance implements Serializable, Parcelable {

    @Expose
    private final int ruleQuantityID;
    @Expose
    private String ruleName;
    @Expose
    private boolean isDefault;
    /**
     * The balance is a boxed Float, so getBalance returns the object itself. The parcel stores it
     * as a plain float.
     */
    @Expose
    private final Float balance;

    /* Constructor */
    private PersonCampaignRuleBalance(Parcel parcel) {
        this.ruleQuantityID = parcel.readInt();
        this.ruleName = parcel.readString();
        this.isDefault = parcel.readByte() != 0;
        // readFloat returns a primitive, which is autoboxed into the Float field.
        this.balance = parcel.readFloat();
    }

    /* Parcelable */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(this.ruleQuantityID);
        out.writeString(this.ruleName);
        out.writeByte((byte) (this.isDefault ? 1 : 0));
        out.writeFloat(this.balance);
    }

    public static final Parcelable.Creator<PersonCampaignRuleBalance> CREATOR = new Parcelable.Creator<PersonCampaignRuleBalance>() {

        @Override
        public PersonCampaignRuleBalance createFromParcel(Parcel in) {
            return new PersonCampaignRuleBalance(in);
        }

        @Override
        public PersonCampaignRuleBalance[] newArray(int size) {
            return new PersonCampaignRuleBalance[size];
        }

    };

    /* Getters and Setters */
    public int getRuleQuantityId() {
        return this.ruleQuantityID;
    }

    /**
     * Returns ruleName. The getter and setter are named getName and setName rather than after the
     * field.
     */
    public String getName() {
        return this.ruleName;
    }
    public void setName(String ruleName) { this.ruleName = ruleName; }

    public boolean isDefault() {
        return this.isDefault;
    }

    public void setDefault(boolean rDefault) {
        this.isDefault = rDefault;
    }

    public Float getBalance() {
        return this.balance;
    }

}
