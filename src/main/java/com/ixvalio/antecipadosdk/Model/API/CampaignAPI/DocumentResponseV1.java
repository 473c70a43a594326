/*
 * Models the v1 reply to a document upload, extending the shared ResponseDefault. It combines
 * verification results, partner results, document identity, type, status, group and extra document
 * data. Gson fills the @Expose fields, with the JSON keys verificaId, id, campaign and
 * documentdata mapped onto idVerifica, idDocument, idCampaign and documentData. Most fields are
 * final and assigned only in the private Parcel constructor, which reads them in the exact order
 * writeToParcel writes them, and the class exposes getters only.
 */
package com.ixvalio.antecipadosdk.Model.API.CampaignAPI;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixvalio.antecipadosdk.Enums.EnumDocumentStatus;
import com.ixvalio.antecipadosdk.Enums.EnumInputTypes;
import com.ixvalio.antecipadosdk.Model.API.BaseAPI.ResponseDefault;
import com.ixvalio.antecipadosdk.Model.API.DocumentData;
import com.ixvalio.antecipadosdk.Model.API.DocumentGroup;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

/**
 * Model da resposta de upload documento da v1
 */
public class DocumentResponseV1 extends ResponseDefault implements Parcelable, Serializable {

    /**
     * Construtor para o "Parcelable".
     * @param in Parcelable.
     */
    private DocumentResponseV1(Parcel in){
        // Reads eighteen values in the same sequence writeToParcel emits them. The Date fields
        // responseVerifica, responsePartner, created and updated and the mustResend flag are not
        // part of the parcel, so they keep their defaults in an instance built here.
        idVerifica = in.readString();
        responseVerificaStatus = in.readInt();
        statusVerifica = in.readInt();
        messageVerifica = in.readString();
        idDocument = in.readString();
        ownerKey = in.readString();
        // Enum and object fields are parceled as Parcelables, each read back with the class loader
        // of its own type. A null written by writeParcelable reads back as null.
        documentType = in.readParcelable(EnumInputTypes.class.getClassLoader());
        responsePartnerStatus = in.readInt();
        responsePartnerMessage = in.readString();
        idCampaign = in.readInt();
        senderId = in.readString();
        // documentStatus comes after senderId and before documentStatusMessage. Its position, not
        // its type, is what ties it to the matching write in writeToParcel.
        documentStatus = in.readParcelable(EnumDocumentStatus.class.getClassLoader());
        documentStatusMessage = in.readString();
        statusVerificaDescription = in.readString();
        group = in.readParcelable(DocumentGroup.class.getClassLoader());
        applicationSource = in.readString();
        documentStatusCode = in.readInt();
        // documentData is the last value in the parcel, matching the final writeParcelable call.
        documentData = in.readParcelable(DocumentData.class.getClassLoader());
    }

    public static final Parcelable.Creator<DocumentResponseV1> CREATOR
            = new Parcelable.Creator<DocumentResponseV1>() {

        @Override
        public DocumentResponseV1 createFromParcel(Parcel parcel) {
            return new DocumentResponseV1(parcel);
        }

        @Override
        public DocumentResponseV1[] newArray(int i) {
            return new DocumentResponseV1[i];
        }
    };

    /**
     * Serial Version UID.
     */
    private static final long serialVersionUID = 1L;

    @Override
    public int describeContents(){
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // This sequence is the parcel format and must stay aligned with the constructor. A value
        // inserted here without the same read at the same spot there shifts every later read, so
        // each following field would be read from the wrong bytes.
        parcel.writeString(this.idVerifica);
        parcel.writeInt(this.responseVerificaStatus);
        parcel.writeInt(this.statusVerifica);
        parcel.writeString(this.messageVerifica);
        parcel.writeString(this.idDocument);
        parcel.writeString(this.ownerKey);
        parcel.writeParcelable(this.documentType, i);
        parcel.writeInt(this.responsePartnerStatus);
        parcel.writeString(this.responsePartnerMessage);
        parcel.writeInt(this.idCampaign);
        parcel.writeString(this.senderId);
        parcel.writeParcelable(this.documentStatus, i);
        parcel.writeString(this.documentStatusMessage);
        parcel.writeString(this.statusVerificaDescription);
        parcel.writeParcelable(this.group, i);
        parcel.writeString(this.applicationSource);
        parcel.writeInt(this.documentStatusCode);
        parcel.writeParcelable(this.documentData, i);
    }

    public String getIdVerifica() {
        return idVerifica;
    }

    public Date getResponseVerifica() {
        return responseVerifica;
    }

    public int getResponseVerificaStatus() {
        return responseVerificaStatus;
    }

    public int getStatusVerifica() {
        return statusVerifica;
    }

    public String getMessageVerifica() {
        return messageVerifica;
    }

    /**
     * mustResend has no setter and is not parceled, so it is true only when Gson set it from JSON.
     */
    public boolean isMustResend() {
        return mustResend;
    }

    public String getIdDocument() {
        return idDocument;
    }

    public String getOwnerKey() {
        return ownerKey;
    }

    public EnumInputTypes getDocumentType() {
        return documentType;
    }

    public Date getResponsePartner() {
        return responsePartner;
    }

    public int getResponsePartnerStatus() {
        return responsePartnerStatus;
    }

    public String getResponsePartnerMessage() {
        return responsePartnerMessage;
    }

    public int getIdCampaign() {
        return idCampaign;
    }

    public String getSenderId() {
        return senderId;
    }

    public EnumDocumentStatus getDocumentStatus() {
        return documentStatus;
    }

    public String getDocumentStatusMessage() {
        return documentStatusMessage;
    }

    public Date getCreated() {
        return created;
    }

    public Date getUpdated() {
        return updated;
    }

    public String getStatusVerificaDescription() {
        return statusVerificaDescription;
    }

    public DocumentGroup getGroup() {
        return group;
    }

    public String getApplicationSource() {
        return applicationSource;
    }

    public int getDocumentStatusCode() {
        return documentStatusCode;
    }

    public DocumentData getDocumentData() {
        return documentData;
    }

    @Expose
    @SerializedName(value = "verificaId")
    private final String idVerifica;

    @Expose
    private final int responseVerificaStatus;

    @Expose
    private final int statusVerifica;

    @Expose
    private final String messageVerifica;

    @Expose
    private Date responseVerifica;

    @Expose
    private boolean mustResend;

    /**
     * The JSON key id lands here, so getIdDocument returns the document id as a String, while
     * idCampaign, read from the key campaign, is an int.
     */
    @Expose
    @SerializedName(value = "id")
    private final String idDocument;

    @Expose
    private final String ownerKey;

    @Expose
    private final EnumInputTypes documentType;

    @Expose
    private  Date responsePartner;

    @Expose
    private final int responsePartnerStatus;

    @Expose
    private final String responsePartnerMessage;

    @Expose
    @SerializedName(value = "campaign")
    private final int idCampaign;

    @Expose
    private final String senderId;

    @Expose
    private final EnumDocumentStatus documentStatus;

    @Expose
    private final String documentStatusMessage;

    @Expose
    private Date created;

    @Expose
    private Date updated;

    @Expose
    private final String statusVerificaDescription;

    @Expose
    private final DocumentGroup group;

    @Expose
    private final String applicationSource;

    /**
     * This numeric status code is kept alongside the documentStatus enum, and both are parceled:
     * the int through writeInt and the enum through writeParcelable.
     */
    @Expose
    private final int documentStatusCode;

    @Expose
    @SerializedName(value = "documentdata")
    private final DocumentData documentData;

}
