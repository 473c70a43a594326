/*
 * Holds the server's reply to a document upload: owner, campaign, protocol and its token, a
 * numeric status, the send date as text and the list of documents. Gson fills the @Expose fields.
 * On the Parcelable side, writeToParcel writes the seven values in a fixed order and the private
 * constructor reads them back in exactly that order, so the two must be edited together.
 */
package com.ixvalio.antecipadosdk.Model.API.CampaignAPI;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

/**
 * Resposta da API de uploade de documentos.
 */
public class DocumentCreateResponse implements Parcelable, Serializable {

    /**
     * Construtor para o "Parcelable".
     * @param in Parcelable.
     */
    private DocumentCreateResponse(Parcel in){
        ownerKey = in.readString();
        campaign = in.readString();
        protocol = in.readString();
        status = in.readInt();
        sendDate = in.readString();
        // In the parcel the documents list sits between sendDate and protocolToken, unlike the
        // field declarations below. Each element is rebuilt through DocumentResponseV2.CREATOR,
        // and a null list comes back as null.
        documents = in.createTypedArrayList(DocumentResponseV2.CREATOR);
        protocolToken = in.readString();
    }

    public static final Creator<DocumentCreateResponse> CREATOR
            = new Creator<DocumentCreateResponse>() {
        @Override
        public DocumentCreateResponse createFromParcel(Parcel parcel) {
            return new DocumentCreateResponse(parcel);
        }

        @Override
        public DocumentCreateResponse[] newArray(int i) {
            return new DocumentCreateResponse[i];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The order here is the parcel format: ownerKey, campaign, protocol, status, sendDate,
        // documents, protocolToken. Adding a field means inserting the same write and read at the
        // same position in both methods; otherwise every later value is read from the wrong slot.
        parcel.writeString(this.ownerKey);
        parcel.writeString(this.campaign);
        parcel.writeString(this.protocol);
        parcel.writeInt(this.status);
        parcel.writeString(this.sendDate);
        parcel.writeTypedList(documents);
        parcel.writeString(this.protocolToken);
    }

    public String getOwnerKey() {
        return ownerKey;
    }

    public void setOwnerKey(String ownerKey) {
        this.ownerKey = ownerKey;
    }

    public String getCampaign() {
        return campaign;
    }

    public void setCampaign(String campaign) {
        this.campaign = campaign;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getSendDate() {
        return sendDate;
    }

    public void setSendDate(String sendDate) {
        this.sendDate = sendDate;
    }

    public List<DocumentResponseV2> getDocuments() {
        return documents;
    }

    public void setDocuments(List<DocumentResponseV2> documents) {
        this.documents = documents;
    }

    public String getProtocolToken() {
        return protocolToken;
    }

    public void setProtocolToken(String protocolToken) {
        this.protocolToken = protocolToken;
    }

    @Expose
    private String ownerKey;

    @Expose
    private String campaign;

    @Expose
    private String protocol;

    @Expose
    private int status;

    @Expose
    private String sendDate;

    @Expose
    private String protocolToken;

    @Expose
    private List<DocumentResponseV2> documents;

}
