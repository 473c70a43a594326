/*
 * Persists one captured invoice as an ActiveAndroid table row and carries it between Android
 * components as a Parcelable. Static queries select rows by campaign, by status group, by
 * DocumentId, by filename or by the uploading flag, and most of them return the newest include
 * date first. The uploading flag ties rows to UploadInvoice entries: deleteAll and
 * deleteFromCampaign skip rows that have it set, and UploadInvoice.setCompleted clears it.
 * writeToParcel and the Parcel constructor have to stay in the same field order.
 */
package com.ixvalio.antecipadosdk.Model;

import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.query.From;
import com.activeandroid.query.Select;
import com.ixvalio.antecipadosdk.Enums.EnumDocumentStatus;
import com.ixvalio.antecipadosdk.Enums.EnumInputTypes;
import com.ixvalio.antecipadosdk.Utils.BitmapHelper;

import java.util.Date;
import java.util.List;

@SuppressWarnings("WeakerAccess")
public class InvoiceData extends Model implements Parcelable {

    @Column(name = "Filename")
    public String filename;

    @Column(name = "DocumentId")
    public String documentId;

    @Column(name = "Online")
    public boolean online;

    @Column(name = "CampaignId")
    public int campaignId;

    @Column(name = "StoreName")
    public String storeName;

    @Column(name = "StoreDocument")
    public String storeDocument;

    @Column(name = "StoreSituation")
    public boolean storeSituation;

    @Column(name = "Date")
    public Date documentDate;

    @Column(name = "Number")
    public String documentNumber;

    @Column(name = "EmitterCode")
    public String documentEmitterCode;

    @Column(name = "Value")
    public double documentValue;

    @Column(name = "TotalValue")
    public double documentTotalValue;

    @Column(name = "IncludeDate")
    public Date includeDate;

    @Column(name = "PaymentType")
    public String paymentType;

    @Column(name = "Seller")
    public String seller;

    /**
     * Both enum columns go through writeParcelable, so both enum types are Parcelable.
     */
    @Column(name = "DocumentType")
    public EnumInputTypes documentType;

    @Column(name = "DocumentStatus")
    public EnumDocumentStatus documentStatus;

    @Column(name = "DocumentMessage")
    public String documentMessage;

    @Column(name = "MustResend")
    public boolean mustResend;

    @Column(name = "Sending")
    public boolean sending;

    /**
     * getAllForUploading selects on this flag. While it is true, the bulk deletes keep both the
     * row and its file.
     */
    @Column(name = "Uploading")
    public boolean uploading;

    @Column(name = "message")
    public String message;

    /**
     * ActiveAndroid builds rows loaded by queries through this no-argument constructor.
     */
    public InvoiceData() {
        this.uploading = false;
    }

    /**
     * Booleans come back from 1/0 ints, and a long of 0 becomes a null date. The database row id
     * is not part of the parcel, so a rebuilt instance carries only these column values.
     */
    protected InvoiceData(Parcel in) {
        filename = in.readString();
        documentId = in.readString();
        online = in.readInt() == 1;
        campaignId = in.readInt();
        storeName = in.readString();
        storeDocument = in.readString();
        storeSituation = in.readInt() == 1;
        // A stored time of 0 marks a missing date
        long documentTime = in.readLong();
        if(documentTime != 0) {
            documentDate = new Date(documentTime);
        }
        else{
            documentDate = null;
        }
        documentNumber = in.readString();
        documentEmitterCode = in.readString();
        documentValue = in.readDouble();
        documentTotalValue = in.readDouble();
        long includeTime = in.readLong();
        if (includeTime != 0) {
            includeDate = new Date(includeTime);
        }
        else{
            includeDate = null;
        }
        paymentType = in.readString();
        seller = in.readString();
        // The enum's own class loader is passed so the Parcelable enum value can be recreated.
        documentType = in.readParcelable(EnumInputTypes.class.getClassLoader());
        documentStatus = in.readParcelable(EnumDocumentStatus.class.getClassLoader());
        documentMessage = in.readString();
        mustResend = in.readInt() == 1;
        sending = in.readInt() == 1;
        uploading = in.readInt() == 1;
        message = in.readString();
    }

    public String getDocumentMessage() {
        return this.documentMessage;
    }

    public void setDocumentMessage(String documentMessage)
    {
        this.documentMessage = documentMessage;
    }

    public String getDocumentId() {
        return this.documentId;
    }

    public void setDocumentId(String documentId)
    {
        this.documentId = documentId;
    }


    public boolean isOnline() {
        return this.online;
    }

    public void setOnline(boolean online)
    {
        this.online = online;
    }

    public int getCampaignId() {
        return this.campaignId;
    }

    public void setCampaignId(int campaignId)
    {
        this.campaignId = campaignId;
    }

    public String getStoreName() {
        return this.storeName;
    }

    public void setStoreName(String storeName)
    {
        this.storeName = storeName;
    }

    public String getStoreDocument() {
        return this.storeDocument;
    }

    public void setStoreDocument(String storeDocument)
    {
        this.storeDocument = storeDocument;
    }

    public boolean isStoreSituation() {
        return this.storeSituation;
    }

    public void setStoreSituation(boolean storeSituation)
    {
        this.storeSituation = storeSituation;
    }

    public Date getDocumentDate() {
        return this.documentDate;
    }

    public void setDocumentDate(Date documentDate)
    {
        this.documentDate = documentDate;
    }

    public String getDocumentNumber() {
        return this.documentNumber;
    }

    public void setDocumentNumber(String documentNumber)
    {
        this.documentNumber = documentNumber;
    }

    public String getDocumentEmitterCode() {
        return this.documentEmitterCode;
    }

    public void setDocumentEmitterCode(String documentEmitterCode)
    {
        this.documentEmitterCode = documentEmitterCode;
    }

    public double getDocumentValue() {
        return this.documentValue;
    }

    public void setDocumentValue(double documentValue)
    {
        this.documentValue = documentValue;
    }

    public double getDocumentTotalValue() {
        return this.documentTotalValue;
    }

    public void setDocumentTotalValue(double documentTotalValue)
    {
        this.documentTotalValue = documentTotalValue;
    }

    public Date getIncludeDate() {
        return this.includeDate;
    }

    public void setIncludeDate(Date includeDate)
    {
        this.includeDate = includeDate;
    }

    public String getPaymentType() {
        return this.paymentType;
    }

    public void setPaymentType(String paymentType)
    {
        this.paymentType = paymentType;
    }

    public String getSeller() {
        return this.seller;
    }

    public void setSeller(String seller)
    {
        this.seller = seller;
    }

    public EnumInputTypes getDocumentType() {
        return this.documentType;
    }

    public void setDocumentType(EnumInputTypes documentType) {
        this.documentType = documentType;
    }

    public EnumDocumentStatus getDocumentStatus() {
        return this.documentStatus;
    }

    public void setDocumentStatus(EnumDocumentStatus documentStatus) {
        this.documentStatus = documentStatus;
    }

    public String getMessage() {
        return this.message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getFilename() {
        return this.filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public boolean isMustResend() {
        return this.mustResend;
    }

    public void setMustResend(boolean mustResend) {
        this.mustResend = mustResend;
    }

    public boolean isSending() {
        return this.sending;
    }

    public void setSending(boolean sending) {
        this.sending = sending;
    }

    public boolean isUploading() {
        return this.uploading;
    }

    public void setUploading(boolean uploading) {
        this.uploading = uploading;
    }


    /**
     * Rows are sorted by include date, newest first. Under SQLite's descending order, rows without
     * an include date come last.
     */
    public static List<InvoiceData> getAllForCampaign(int campaignID) {
        return new Select()
                .from(InvoiceData.class)
                .where("CampaignId = ?", campaignID)
                .orderBy(INCLUDE_DATE_DESC)
                .execute();
    }

    /**
     * VERIFIED and WAITINGPARTNER count as one group, so filtering by either one returns rows in
     * both states. Any other status matches only itself.
     */
    public static List<InvoiceData> getAllForCampaignFilterType(int campaignID, EnumDocumentStatus filter) {

        From request = new Select()
                .from(InvoiceData.class)
                .where("CampaignId = ?", campaignID);

        if (filter == EnumDocumentStatus.VERIFIED || filter == EnumDocumentStatus.WAITINGPARTNER)
            request = request.and("(DocumentStatus = ? or DocumentStatus = ?)" , EnumDocumentStatus.VERIFIED, EnumDocumentStatus.WAITINGPARTNER);
        else
            request = request.and("DocumentStatus = ?", filter);

        return request.orderBy(INCLUDE_DATE_DESC).execute();
    }

    /**
     * Looks up by the database row id, not by DocumentId.
     */
    public static InvoiceData findByID(long rowID) {
        return InvoiceData.load(InvoiceData.class, rowID);
    }

    /**
     * If several rows share a DocumentId, the descending order makes the single result the most
     * recently included one.
     */
    public static InvoiceData getInvoiceData(String id) {
        return new Select()
                .from(InvoiceData.class)
                .where("DocumentId = ?", id)
                .orderBy(INCLUDE_DATE_DESC)
                .executeSingle();
    }

    public static List<InvoiceData> getAllForUploading() {
        return new Select()
                .from(InvoiceData.class)
                .where("Uploading = ?", true)
                .orderBy(INCLUDE_DATE_DESC)
                .execute();
    }

    /**
     * There is no ordering here, so if a filename appears on more than one row, which row comes
     * back is not fixed.
     */
    public static InvoiceData getInvoiceDataFromFilename(String filename) {
        return new Select()
                .from(InvoiceData.class)
                .where("Filename = ?", filename)
                .executeSingle();
    }

    public static List<InvoiceData> getAll() {
        return new Select().from(InvoiceData.class).execute();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Must write fields in the same order the Parcel constructor reads them. Booleans are written
     * as 1/0 and null dates as 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(filename);
        dest.writeString(documentId);
        dest.writeInt(online ? 1 : 0);
        dest.writeInt(campaignId);
        dest.writeString(storeName);
        dest.writeString(storeDocument);
        dest.writeInt(storeSituation ? 1 : 0);
        if (documentDate == null) {
            dest.writeLong(0);
        }
        else {
            dest.writeLong(documentDate.getTime());
        }
        dest.writeString(documentNumber);
        dest.writeString(documentEmitterCode);
        dest.writeDouble(documentValue);
        dest.writeDouble(documentTotalValue);
        if (includeDate == null) {
            dest.writeLong(0);
        }
        else {
            dest.writeLong(includeDate.getTime());
        }
        dest.writeString(paymentType);
        dest.writeString(seller);
        dest.writeParcelable(documentType, flags);
        dest.writeParcelable(documentStatus, flags);
        dest.writeString(documentMessage);
        dest.writeInt(mustResend ? 1 : 0);
        dest.writeInt(sending ? 1 : 0);
        dest.writeInt(uploading ? 1 : 0);
        dest.writeString(message);
    }

    public static final Parcelable.Creator<InvoiceData> CREATOR = new Parcelable.Creator<InvoiceData>() {
        @Override
        public InvoiceData createFromParcel(Parcel in) {
            return new InvoiceData(in);
        }

        @Override
        public InvoiceData[] newArray(int size) {
            return new InvoiceData[size];
        }
    };

    /**
     * The lock covers only creating and starting the thread. The deletions run afterwards on that
     * thread, so the method returns before any row is gone, and two calls can delete at the same
     * time.
     */
    public static synchronized void deleteAll() {
        Thread delete = new Thread(new Runnable() {
            @Override
            public void run() {
                List<InvoiceData> list = InvoiceData.getAll();
                for (InvoiceData item : list) {
                    // Each row's file is removed along with the row. A document still waiting in
                    // the upload manager keeps both.
                    if (item.isUploading()) continue;
                    // The stored file is removed before its row, for each row that is not
                    // uploading.
                    BitmapHelper.deleteFile(item.getFilename());
                    item.delete();
                }
            }
        });
        delete.start();
    }

    /**
     * Same background deletion as deleteAll, limited to one campaign's rows. Rows still marked
     * uploading keep their row and file.
     */
    public static synchronized void deleteFromCampaign(final int id) {
        Thread delete = new Thread(new Runnable() {
            @Override
            public void run() {
                List<InvoiceData> list = InvoiceData.getAllForCampaign(id);
                for (InvoiceData item : list) {
                    if (item.isUploading()) continue;
                    BitmapHelper.deleteFile(item.getFilename());
                    item.delete();
                }
            }
        });
        delete.start();
    }

    public static final String STR_INVOICE_INFO = "com.ixvalio.antecipadosdk.model.invoicedata";
    /**
     * The shared sort used by the list queries and by getInvoiceData.
     */
    private static final String INCLUDE_DATE_DESC = "IncludeDate DESC";
}
