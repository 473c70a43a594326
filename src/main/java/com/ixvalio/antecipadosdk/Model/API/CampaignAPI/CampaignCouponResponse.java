/*
 * Holds the coupons tied to a campaign for one owner, as Gson fills them from the @Expose fields
 * and as they move between components through a Parcel. writeToParcel emits ownerKey and then the
 * coupon list. The private Parcel constructor, reached only through CREATOR, reads them back in
 * that same order.
 */
package com.ixvalio.antecipadosdk.Model.API.CampaignAPI;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

/**
 * Cupons de uma campanha.
 */
public class CampaignCouponResponse implements Parcelable, Serializable {

    /**
     * Construtor para o "Parcelable".
     * @param in Parcelable.
     */
    private CampaignCouponResponse(Parcel in){
        ownerKey = in.readString();
        // Each element is rebuilt through CouponsResponse.CREATOR. A null list, which
        // writeTypedList records as a negative count, comes back as null rather than as an empty
        // list.
        coupons = in.createTypedArrayList(CouponsResponse.CREATOR);
    }

    public static final Parcelable.Creator<CampaignCouponResponse> CREATOR
            = new Parcelable.Creator<CampaignCouponResponse>() {

        @Override
        public CampaignCouponResponse createFromParcel(Parcel parcel) {
            return new CampaignCouponResponse(parcel);
        }

        @Override
        public CampaignCouponResponse[] newArray(int i) {
            return new CampaignCouponResponse[i];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.ownerKey);
        parcel.writeTypedList(coupons);
    }

    @Expose
    private String ownerKey;

    public String getOwnerKey() {
        return ownerKey;
    }

    public void setOwnerKey(String ownerKey) {
        this.ownerKey = ownerKey;
    }

    public List<CouponsResponse> getCoupons() {
        return coupons;
    }

    public void setCoupons(List<CouponsResponse> coupons) {
        this.coupons = coupons;
    }

    @Expose
    private List<CouponsResponse> coupons;

}
