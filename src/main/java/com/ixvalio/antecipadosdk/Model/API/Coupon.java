/*
 * Holds one coupon's record: ids for the benefit, campaign, contractor, coupon and two process
 * steps, cancellation details, several timestamps, names and a cancelled flag. Gson maps each
 * field from the JSON key named in its @SerializedName. The Parcel constructor and writeToParcel
 * copy every field through a Parcel in one shared order, and CREATOR connects them for the Android
 * framework. The public no-argument constructor gives an empty record to fill through the setters.
 */
package com.ixvalio.antecipadosdk.Model.API;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

public class Coupon implements Parcelable, Serializable {
    @Expose
    @SerializedName("benefitID")
    private long benefitId;
    @Expose
    @SerializedName("campaignID")
    private long campaignId;
    /**
     * Three timestamps are Date objects that Gson builds using its own date handling, while
     * createdDateTime further down keeps the raw string it arrives as.
     */
    @Expose
    @SerializedName("cancelledDateTime")
    private Date cancelledDateTime;
    @Expose
    @SerializedName("cancelledUserID")
    private long cancelledUserId;
    @Expose
    @SerializedName("cancelledUserName")
    private String cancelledUserName;
    @Expose
    @SerializedName("cancelledReason")
    private String cancelledReason;
    @Expose
    @SerializedName("cancelledReasonDetail")
    private String cancelledReasonDetail;
    @Expose
    @SerializedName("deliveryDateTime")
    private Date deliveryDateTime;
    @Expose
    @SerializedName("printedDateTime")
    private Date printedDateTime;
    @Expose
    @SerializedName("contractorID")
    private long contractorId;
    @Expose
    @SerializedName("contractorName")
    private String contractorName;
    @Expose
    @SerializedName("campaign")
    private String campaign;
    @Expose
    @SerializedName("couponID")
    private long couponId;
    /**
     * Unlike the other timestamps, this one stays a String: it is not parsed from JSON and goes
     * into the parcel with writeString, not writeSerializable.
     */
    @Expose
    @SerializedName("createdDateTime")
    private String createdDateTime;
    @Expose
    @SerializedName("userName")
    private String userName;
    /**
     * The annotation keeps the JSON key as isCanceled. In the parcel the value travels as one
     * byte, 1 for true and 0 for false, and any non-zero byte reads back as true.
     */
    @Expose
    @SerializedName("isCanceled")
    private boolean isCanceled;
    @Expose
    @SerializedName("processBenefitDeliveryID")
    private long processBenefitDeliveryId;
    @Expose
    @SerializedName("personContractorName")
    private String personContractorName;
    @Expose
    @SerializedName("processLayoutGeneratedID")
    private long processLayoutGeneratedId;

    /**
     * Reads exactly the sequence writeToParcel writes: longs, strings, dates and one boolean byte
     * in a fixed order. A field added to one method must be added at the same position in the
     * other, or every later value is misread.
     */
    protected Coupon(Parcel in) {
        benefitId = in.readLong();
        campaignId = in.readLong();
        cancelledDateTime = (Date) in.readSerializable();
        cancelledUserId = in.readLong();
        cancelledUserName = in.readString();
        cancelledReason = in.readString();
        cancelledReasonDetail = in.readString();
        deliveryDateTime = (Date) in.readSerializable();
        printedDateTime = (Date) in.readSerializable();
        contractorId = in.readLong();
        contractorName = in.readString();
        campaign = in.readString();
        couponId = in.readLong();
        createdDateTime = in.readString();
        userName = in.readString();
        isCanceled = in.readByte() != 0;
        processBenefitDeliveryId = in.readLong();
        personContractorName = in.readString();
        processLayoutGeneratedId = in.readLong();
    }

    /**
     * Leaves every field at its Java default: 0 for the ids, false for isCanceled, and null for
     * the dates and strings.
     */
    public Coupon() {}

    public long getBenefitId() {
        return benefitId;
    }

    public void setBenefitId(long benefitId) {
        this.benefitId = benefitId;
    }

    public long getCampaignId() {
        return campaignId;
    }

    public void setCampaignId(long campaignId) {
        this.campaignId = campaignId;
    }

    public Date getCancelledDateTime() {
        return cancelledDateTime;
    }

    public void setCancelledDateTime(Date cancelledDateTime) {
        this.cancelledDateTime = cancelledDateTime;
    }

    public long getCancelledUserId() {
        return cancelledUserId;
    }

    public void setCancelledUserId(long cancelledUserId) {
        this.cancelledUserId = cancelledUserId;
    }

    public String getCancelledUserName() {
        return cancelledUserName;
    }

    public void setCancelledUserName(String cancelledUserName) {
        this.cancelledUserName = cancelledUserName;
    }

    public String getCancelledReason() {
        return cancelledReason;
    }

    public void setCancelledReason(String cancelledReason) {
        this.cancelledReason = cancelledReason;
    }

    public String getCancelledReasonDetail() {
        return cancelledReasonDetail;
    }

    public void setCancelledReasonDetail(String cancelledReasonDetail) {
        this.cancelledReasonDetail = cancelledReasonDetail;
    }

    public Date getDeliveryDateTime() {
        return deliveryDateTime;
    }

    public void setDeliveryDateTime(Date deliveryDateTime) {
        this.deliveryDateTime = deliveryDateTime;
    }

    public Date getPrintedDateTime() {
        return printedDateTime;
    }

    public void setPrintedDateTime(Date printedDateTime) {
        this.printedDateTime = printedDateTime;
    }

    public long getContractorId() {
        return contractorId;
    }

    public void setContractorId(long contractorId) {
        this.contractorId = contractorId;
    }

    public String getContractorName() {
        return contractorName;
    }

    public void setContractorName(String contractorName) {
        this.contractorName = contractorName;
    }

    public String getCampaign() {
        return campaign;
    }

    public void setCampaign(String campaign) {
        this.campaign = campaign;
    }

    public long getCouponId() {
        return couponId;
    }

    public void setCouponId(long couponId) {
        this.couponId = couponId;
    }

    public String getCreatedDateTime() {
        return createdDateTime;
    }

    public void setCreatedDateTime(String createdDateTime) {
        this.createdDateTime = createdDateTime;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public boolean isCanceled() {
        return isCanceled;
    }

    public void setCanceled(boolean canceled) {
        isCanceled = canceled;
    }

    public long getProcessBenefitDeliveryId() {
        return processBenefitDeliveryId;
    }

    public void setProcessBenefitDeliveryId(long processBenefitDeliveryId) {
        this.processBenefitDeliveryId = processBenefitDeliveryId;
    }

    public String getPersonContractorName() {
        return personContractorName;
    }

    public void setPersonContractorName(String personContractorName) {
        this.personContractorName = personContractorName;
    }

    public long getProcessLayoutGeneratedId() {
        return processLayoutGeneratedId;
    }

    public void setProcessLayoutGeneratedId(long processLayoutGeneratedId) {
        this.processLayoutGeneratedId = processLayoutGeneratedId;
    }

    /**
     * The framework calls createFromParcel to rebuild a Coupon through the protected Parcel
     * constructor, and newArray to make typed arrays whose slots start out null.
     */
    public static final Creator<Coupon> CREATOR = new Creator<Coupon>() {
        @Override
        public Coupon createFromParcel(Parcel in) {
            return new Coupon(in);
        }

        @Override
        public Coupon[] newArray(int size) {
            return new Coupon[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The sequence written here is long, long, Date, long, string, string, string, Date, Date,
        // long, string, string, long, string, string, boolean byte, long, string, long. The Parcel
        // constructor reads exactly this sequence.
        dest.writeLong(benefitId);
        dest.writeLong(campaignId);
        // Dates go into the parcel through Java serialization. A null date is written as null, and
        // the constructor's readSerializable returns null for it, so an unset date round-trips as
        // null.
        dest.writeSerializable(cancelledDateTime);
        dest.writeLong(cancelledUserId);
        dest.writeString(cancelledUserName);
        dest.writeString(cancelledReason);
        dest.writeString(cancelledReasonDetail);
        dest.writeSerializable(deliveryDateTime);
        dest.writeSerializable(printedDateTime);
        dest.writeLong(contractorId);
        dest.writeString(contractorName);
        dest.writeString(campaign);
        dest.writeLong(couponId);
        dest.writeString(createdDateTime);
        dest.writeString(userName);
        dest.writeByte((byte) (isCanceled ? 1 : 0));
        dest.writeLong(processBenefitDeliveryId);
        dest.writeString(personContractorName);
        dest.writeLong(processLayoutGeneratedId);
    }
}
