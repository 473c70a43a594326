/*
 * Carries one loyalty-point benefit entry as Gson-exposed fields and writes it to a Parcel, as an
 * element of the benefitLoyaltyPoint list in PersonAvailableBenefitsResponse. writeToParcel writes
 * two ints, a float and two ints in a fixed order. The private constructor, reached through
 * CREATOR, reads them back in that same order.
 */
package com.ixvalio.antecipadosdk.Model.API.CampaignAPI;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class PersonBenefitLoyaltyPoint implements Serializable, Parcelable {

    @Expose
    private final int campValueID;
    @Expose
    private final int loyaltyID;
    @Expose
    private final float point;
    @Expose
    private final int availableQuantity;
    @Expose
    private final int selectedQuantity;

    /* Constructor */
    private PersonBenefitLoyaltyPoint(Parcel parcel) {
        // The read order must match writeToParcel: campValueID, loyaltyID, point,
        // availableQuantity, selectedQuantity. Reading point with readInt instead of readFloat
        // would misread its four bytes and shift nothing else, but give a wrong value.
        this.campValueID = parcel.readInt();
        this.loyaltyID = parcel.readInt();
        this.point = parcel.readFloat();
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
        out.writeInt(this.campValueID);
        out.writeInt(this.loyaltyID);
        out.writeFloat(this.point);
        out.writeInt(this.availableQuantity);
        out.writeInt(this.selectedQuantity);
    }

    /**
     * The parent response's createTypedArrayList calls this CREATOR once per list element.
     */
    public static final Parcelable.Creator<PersonBenefitLoyaltyPoint> CREATOR = new Parcelable.Creator<PersonBenefitLoyaltyPoint>() {

        @Override
        public PersonBenefitLoyaltyPoint createFromParcel(Parcel in) {
            return new PersonBenefitLoyaltyPoint(in);
        }

        @Override
        public PersonBenefitLoyaltyPoint[] newArray(int size) {
            return new PersonBenefitLoyaltyPoint[size];
        }

    };

    /* Getters */
    public int getCampValueId() {
        return this.campValueID;
    }

    public int getLoyaltyId() {
        return this.loyaltyID;
    }

    public float getPoint() {
        return this.point;
    }

    public int getAvailableQuantity() { return this.availableQuantity;}

    public int getSelectedQuantity() { return this.selectedQuantity;}

}
