/*
 * Models a document response with its owner, campaign id, protocol number, status, send date and
 * invoices. Gson fills it, and it passes between components as a Parcelable. The JSON key campaign
 * maps onto idCampaign. writeToParcel and the private Parcel constructor share one field order, so
 * a change to either must be mirrored in the other.
 */
package com.ixvalio.antecipadosdk.Model.API.CampaignAPI;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixvalio.antecipadosdk.Enums.EnumDocumentStatus;
import com.ixvalio.antecipadosdk.Model.Entity.InvoiceV2;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class DocumentResponse implements Parcelable, Serializable {

    /**
     * Construtor para o "Parcelable".
     * @param in Parcelable.
     */
    private DocumentResponse(Parcel in){
        ownerKey = in.readString();
        idCampaign = in.readInt();
        protocol = in.readInt();
        // The status enum is parceled as a Parcelable and rebuilt with its own class loader.
        status = in.readParcelable(EnumDocumentStatus.class.getClassLoader());
        // The send date is carried as epoch milliseconds: writeToParcel stores getTime(). A date
        // 1,000 ms after the epoch becomes the long 1000 and is rebuilt here as new Date(1000).
        sendDate = new Date(in.readLong());
        // Invoices are rebuilt element by element through InvoiceV2.CREATOR, matching
        // writeTypedList on the writing side.
        invoices = in.createTypedArrayList(InvoiceV2.CREATOR);
    }

    public static final Parcelable.Creator<DocumentResponse> CREATOR
            = new Parcelable.Creator<DocumentResponse>() {

        @Override
        public DocumentResponse createFromParcel(Parcel parcel) {
            return new DocumentResponse(parcel);
        }

        @Override
        public DocumentResponse[] newArray(int i) {
            return new DocumentResponse[i];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.ownerKey);
        parcel.writeInt(this.idCampaign);
        parcel.writeInt(this.protocol);
        parcel.writeParcelable(this.status, i);
        parcel.writeLong(this.sendDate.getTime());
        parcel.writeTypedList(invoices);
    }

    public String getOwnerKey() {
        return ownerKey;
    }

    public void setOwnerKey(String ownerKey) {
        this.ownerKey = ownerKey;
    }

    public int getIdCampaign() {
        return idCampaign;
    }

    public void setIdCampaign(int idCampaign) {
        this.idCampaign = idCampaign;
    }

    public int getProtocol() {
        return protocol;
    }

    public void setProtocol(int protocol) {
        this.protocol = protocol;
    }

    public EnumDocumentStatus getStatus() {
        return status;
    }

    public void setStatus(EnumDocumentStatus status) {
        this.status = status;
    }

    public Date getSendDate() {
        return sendDate;
    }

    public void setSendDate(Date sendDate) {
        this.sendDate = sendDate;
    }

    public List<InvoiceV2> getInvoices() {
        return invoices;
    }

    public void setInvoices(List<InvoiceV2> invoices) {
        this.invoices = invoices;
    }

    @Expose
    private String ownerKey;

    /**
     * The JSON key campaign fills this numeric id, so a response with campaign 42 gives
     * getIdCampaign() == 42.
     */
    @Expose
    @SerializedName(value = "campaign")
    private int idCampaign;

    @Expose
    private int protocol;

    @Expose
    private EnumDocumentStatus status;

    @Expose
    private Date sendDate;

    @Expose
    private List<InvoiceV2> invoices;
}
