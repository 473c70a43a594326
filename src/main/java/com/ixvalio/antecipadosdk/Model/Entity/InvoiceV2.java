/*
 * Holds one purchase document as Gson reads it from JSON: its document type and status, store and
 * purchase data, and a status entry for each campaign. It can pass between Android components as a
 * Parcelable or be stored as a Java Serializable. The private Parcel constructor and writeToParcel
 * must keep the fields in the same order and encoding, because the Parcel stores values by
 * position.
 */
package com.ixvalio.antecipadosdk.Model.Entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixvalio.antecipadosdk.Enums.EnumDocumentStatus;
import com.ixvalio.antecipadosdk.Enums.EnumInputTypes;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class InvoiceV2 implements Parcelable, Serializable {

    /**
     * Gson reads the JSON key id into this field, so renaming the field keeps the mapping, while
     * removing the annotation would break it.
     */
    @SerializedName("id")
    @Expose
    private String idInvoice;
    @Expose
    private EnumInputTypes documentType;
    @Expose
    private EnumDocumentStatus status;
    @Expose
    private String message;
    @Expose
    private boolean mustResend;
    @Expose
    private String image;
    @Expose
    private String number;
    /**
     * Kept as the raw JSON string; nothing here parses or checks its format.
     */
    @Expose
    private String purchaseDate;
    @Expose
    private String storeDocument;
    @Expose
    private String storeName;
    @Expose
    private String storeNick;
    @Expose
    private float value;
    @Expose
    private String paymentType;
    @Expose
    private boolean isCancelled;
    @Expose
    private boolean hasBenefit;
    @Expose
    private List<CampaignStatus> campaignStatus;

    /**
     * Reads in exactly the order writeToParcel writes, so a field added to one side must go at the
     * same position in the other. The enum-typed fields come back through readParcelable with
     * their own class loader, and booleans come from one byte where any nonzero value is true.
     */
    private InvoiceV2(Parcel in) {
        idInvoice = in.readString();
        documentType = in.readParcelable(EnumInputTypes.class.getClassLoader());
        status = in.readParcelable(EnumDocumentStatus.class.getClassLoader());
        message = in.readString();
        mustResend = in.readByte() != 0;
        image = in.readString();
        number = in.readString();
        purchaseDate = in.readString();
        storeDocument = in.readString();
        storeName = in.readString();
        storeNick = in.readString();
        value = in.readFloat();
        paymentType = in.readString();
        isCancelled = in.readByte() != 0;
        hasBenefit = in.readByte() != 0;
        // readArrayList returns an untyped list, which is assigned here without a check. writeList
        // stored each entry as Serializable, so every CampaignStatus is rebuilt by Java
        // deserialization, and the class loader lets the Parcel resolve that class.
        campaignStatus = in.readArrayList(CampaignStatus.class.getClassLoader());
    }

    /**
     * Android looks up this public static field to rebuild an InvoiceV2 from a Parcel, including
     * when it is nested inside another Parcelable.
     */
    public static final Creator<InvoiceV2> CREATOR = new Creator<InvoiceV2>() {
        @Override
        public InvoiceV2 createFromParcel(Parcel in) {
            return new InvoiceV2(in);
        }

        @Override
        public InvoiceV2[] newArray(int size) {
            return new InvoiceV2[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(idInvoice);
        dest.writeParcelable(documentType, flags);
        dest.writeParcelable(status, flags);
        dest.writeString(message);
        dest.writeByte((byte) (mustResend ? 1 : 0));
        dest.writeString(image);
        dest.writeString(number);
        dest.writeString(purchaseDate);
        dest.writeString(storeDocument);
        dest.writeString(storeName);
        dest.writeString(storeNick);
        dest.writeFloat(value);
        dest.writeString(paymentType);
        dest.writeByte((byte) (isCancelled ? 1 : 0));
        dest.writeByte((byte) (hasBenefit ? 1 : 0));
        // writeList tags each element with its kind, and CampaignStatus entries go as
        // Serializable. A null list is written as a marker and read back as null.
        dest.writeList(campaignStatus);
    }

    public String getIdInvoice() {
        return idInvoice;
    }

    public void setIdInvoice(String id) {
        this.idInvoice = id;
    }

    public EnumInputTypes getDocumentType() {
        return documentType;
    }

    public void setDocumentType(EnumInputTypes documentType) {
        this.documentType = documentType;
    }

    public EnumDocumentStatus getStatus() {
        return status;
    }

    public void setStatus(EnumDocumentStatus status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isMustResend() {
        return mustResend;
    }

    public void setMustResend(boolean mustResend) {
        this.mustResend = mustResend;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getPurchaseDate() {
        return purchaseDate;
    }

    public void setPurchaseDate(String purchaseDate) {
        this.purchaseDate = purchaseDate;
    }

    public String getStoreDocument() {
        return storeDocument;
    }

    public void setStoreDocument(String storeDocument) {
        this.storeDocument = storeDocument;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public String getStoreNick() {
        return storeNick;
    }

    public void setStoreNick(String storeNick) {
        this.storeNick = storeNick;
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public boolean isCancelled() {
        return isCancelled;
    }

    public void setCancelled(boolean cancelled) {
        isCancelled = cancelled;
    }

    public boolean isHasBenefit() {
        return hasBenefit;
    }

    public void setHasBenefit(boolean hasBenefit) {
        this.hasBenefit = hasBenefit;
    }

    public List<CampaignStatus> getCampaignStatus() {
        return campaignStatus;
    }

    public void setCampaignStatus(List<CampaignStatus> campaignStatus) {
        this.campaignStatus = campaignStatus;
    }
}
