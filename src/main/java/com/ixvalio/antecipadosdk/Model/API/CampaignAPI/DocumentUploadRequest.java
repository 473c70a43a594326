/*
 * Builds the request for uploading documents to a campaign: a campaign, the owner key, a list of
 * absolute file paths and a parallel list of Document descriptions. The public constructor takes
 * the owner key from the current account and starts both lists empty. Callers then fill them
 * through loadFromInvoiceData or loadFromCameraImage, which append one path and one Document per
 * input, so index i of file matches index i of documents. The object also round-trips through a
 * Parcel in a fixed order.
 */
package com.ixvalio.antecipadosdk.Model.API.CampaignAPI;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.ixvalio.androidcommon.helpers.DateHelper;
import com.ixvalio.antecipadosdk.Enums.EnumInputTypes;
import com.ixvalio.antecipadosdk.Model.API.BaseAPI.IRequestCampaign;
import com.ixvalio.antecipadosdk.Model.API.Document;
import com.ixvalio.antecipadosdk.Model.Entity.CameraImage;
import com.ixvalio.antecipadosdk.Model.InvoiceData;
import com.ixvalio.antecipadosdk.Model.User;
import com.ixvalio.antecipadosdk.Utils.ANLog;
import com.ixvalio.antecipadosdk.Utils.BitmapHelper;
import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Upload de documento.
 */
public class DocumentUploadRequest extends IRequestCampaign implements Parcelable {
    /**
     * Construtor de um request de upload de documento.
     * @param campaign Campanha.
     */
    public DocumentUploadRequest(String campaign){
        // The owner key is the account's document in digits only, as getDocumentOnlyNumbers
        // returns it. User.getAccount() must return an account at this point.
        this.ownerKey = User.getAccount().getDocumentOnlyNumbers();
        this.campaign = campaign;
        this.file = new ArrayList<>();
        this.documents = new ArrayList<>();
    }
    private DocumentUploadRequest(Parcel in){
        // Reads campaign, ownerKey, file and documents in the order writeToParcel writes them.
        // This constructor does not call User.getAccount(); it restores the owner key saved in the
        // parcel.
        this.campaign   = in.readString();
        this.ownerKey   = in.readString();
        this.file       = in.createStringArrayList();
        this.documents  = in.createTypedArrayList(Document.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.campaign);
        parcel.writeString(this.ownerKey);
        parcel.writeStringList(this.file);
        parcel.writeTypedList(this.documents);
    }

    @Expose
    private String campaign;
    public String getCampaign() {
        return campaign;
    }
    public void setCampaign(String campaign) {
        this.campaign = campaign;
    }

    @Expose
    private String ownerKey;
    public String getOwnerKey() {
        return ownerKey;
    }
    public void setOwnerKey(String ownerKey) {
        this.ownerKey = ownerKey;
    }

    @Expose
    private List<String> file;
    public List<String> getFile() {
        return file;
    }
    public void setFile(List<String> file) {
        this.file = file;
    }

    @Expose
    private List<Document> documents;
    public List<Document> getDocuments() {
        return documents;
    }
    public void setDocuments(List<Document> documents) {
        this.documents = documents;
    }

    public static final Creator<DocumentUploadRequest> CREATOR
            = new Creator<DocumentUploadRequest>() {
        @Override
        public DocumentUploadRequest createFromParcel(Parcel parcel) {
            return new DocumentUploadRequest(parcel);
        }

        @Override
        public DocumentUploadRequest[] newArray(int i) {
            return new DocumentUploadRequest[i];
        }
    };

    //region Loads
    /**
     * Carrega um requests através da lista de {@link InvoiceData}.
     * @param invoiceDataList Lista de {@link InvoiceData}.
     */
    public void loadFromInvoiceData (InvoiceData... invoiceDataList){
        // Each item is handled in its own try block, so a failure in one InvoiceData is logged
        // under loadFromInvoiceData and the loop moves on to the next item.
        for(InvoiceData inputData : invoiceDataList) {
            try {
                Document document = new Document();
                document.setDocumentNFE(null);
                document.setType(inputData.getDocumentType());
                // For RECEIPT the Document's campaign is set to null. Every other type copies the
                // date, number, store document, store name and seller when they are present, and
                // always copies the value.
                if (inputData.getDocumentType() != EnumInputTypes.RECEIPT) {
                    if (inputData.getDocumentDate() != null) {
                        // The date is converted with the pattern dd/MM/yyyy before it is stored.
                        document.getCampaign().setDate(DateHelper.convertStringFromDate(inputData.getDocumentDate(), "dd/MM/yyyy"));
                    }

                    if (inputData.getDocumentNumber() != null) {
                        document.getCampaign().setNumber(inputData.getDocumentNumber());
                    }

                    if (inputData.getStoreDocument() != null) {
                        document.getCampaign().setStoreDocument(inputData.getStoreDocument());
                    }

                    if (inputData.getStoreName() != null) {
                        document.getCampaign().setStoreName(inputData.getStoreName());
                    }

                    if (inputData.getSeller() != null) {
                        document.getCampaign().setSeller(inputData.getSeller());
                    }

                    // The value is stored in every non-receipt case, as text from String.valueOf,
                    // even when the other fields were null.
                    document.getCampaign().setValue(String.valueOf(inputData.getDocumentValue()));
                } else {
                    document.setCampaign(null);
                }

                document.setFile(inputData.getFilename());

                // The path is appended before the Document. If getFullPath throws, neither list
                // grows, which keeps file and documents the same length for the items that
                // succeed.
                file.add(BitmapHelper.getFullPath(inputData.getFilename()).getAbsolutePath());
                documents.add(document);
            } catch (Exception e) {
                ANLog.createLog(ANLog.LogType.ERROR, "DocumentUploadRequest", "loadFromInvoiceData", e);
            }
        }
    }

    /**
     * Carrega um requests através da lista de {@link CameraImage}.
     * @param cameraImages Lista de {@link CameraImage}.
     */
    public void loadFromCameraImage(@NonNull Set<CameraImage> cameraImages){
        // Iteration follows the set's own order, and each image adds its resolved absolute path
        // and its Document at the same index. Unlike loadFromInvoiceData, nothing is caught here:
        // an exception stops the loop and leaves the earlier images already added.
        for (CameraImage cameraImage : cameraImages){
            this.file.add(BitmapHelper.getFullPath(cameraImage.getFilePath().getPath()).getAbsolutePath());
            this.documents.add(cameraImage.getDocument());
        }
    }
    //endregion
}
