/*
 * Wraps a single Coupon that covers a campaign, and lets it cross component boundaries through a
 * Parcel by handing the parceling to the coupon itself.
 */
package com.ixvalio.antecipadosdk.Model.API.CampaignAPI;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixvalio.antecipadosdk.Model.API.Coupon;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Cupons que estão atrelados e cobrem parcial ou totalmente as restrições de uma campanha.
 */
public class CouponsResponse implements Parcelable, Serializable {

    /**
     * Construtor para o "Parcelable".
     * @param in Parcelable.
     */
    private CouponsResponse(Parcel in){
        // readParcelable needs a class loader that can see Coupon, so Coupon's own loader is
        // passed. A null coupon written by writeParcelable reads back as null.
        coupon = in.readParcelable(Coupon.class.getClassLoader());
    }

    public static final Parcelable.Creator<CouponsResponse> CREATOR
            = new Parcelable.Creator<CouponsResponse>() {

        @Override
        public CouponsResponse createFromParcel(Parcel parcel) {
            return new CouponsResponse(parcel);
        }

        @Override
        public CouponsResponse[] newArray(int i) {
            return new CouponsResponse[i];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // writeParcelable records the coupon's class name before its contents, which is what lets
        // the constructor rebuild the right type.
        parcel.writeParcelable(coupon, i);
    }

    @Expose
    @SerializedName(value = "coupon")
    private Coupon coupon;

    public Coupon getCoupon() {
        return coupon;
    }

    public void setCoupon(Coupon coupon) {
        this.coupon = coupon;
    }
}
