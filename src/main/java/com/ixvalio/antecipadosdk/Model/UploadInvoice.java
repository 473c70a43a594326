/*
 * Stores a queued upload as an ActiveAndroid row that references one InvoiceData row, with a type,
 * a message and a creation time. getAll returns the queue ordered by type and age. setCompleted
 * closes out one entry and clears the invoice's uploading flag. deleteAllOldUpload prunes entries
 * created ten or more minutes ago.
 */
package com.ixvalio.antecipadosdk.Model;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.ixvalio.antecipadosdk.Enums.EnumUploadType;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

@SuppressWarnings({"WeakerAccess", "unused"})
public class UploadInvoice extends Model {

    // Ten minutes in milliseconds, 600000. An entry is pruned once it reaches this age, not only
    // after it passes it.
    private static final long MAX_DURATION = TimeUnit.MILLISECONDS.convert(10, TimeUnit.MINUTES);

    public UploadInvoice() {

    }

    // ActiveAndroid stores the referenced row's id in this column, which is why
    // getUploadFromInvoice compares it with getId().
    @Column(name = "Invoice")
    public InvoiceData invoiceData;

    @Column(name = "CampaignID")
    public int campaignID;

    @Column(name = "Type")
    public EnumUploadType typeUpload;

    @Column(name = "Message")
    public String message;

    @Column(name = "AtCreated")
    public Date atCreated;

    @Column(name = "Finished")
    public Date finished;

    public InvoiceData getInvoiceData() {
        return invoiceData;
    }

    public void setInvoiceData(InvoiceData invoiceData) {
        this.invoiceData = invoiceData;
    }

    public int getCampaignID() {
        return campaignID;
    }

    public void setCampaignID(int campaignID) {
        this.campaignID = campaignID;
    }

    public EnumUploadType getTypeUpload() {
        return typeUpload;
    }

    public void setTypeUpload(EnumUploadType typeUpload) {
        this.typeUpload = typeUpload;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Date getAtCreated() {
        return atCreated;
    }

    public void setAtCreated(Date atCreated) {
        this.atCreated = atCreated;
    }

    public Date getFinished() {
        return finished;
    }

    public void setFinished(Date finished) {
        this.finished = finished;
    }

    // The invoice is saved with uploading false before this entry is deleted. This releases it for
    // the bulk deletes in InvoiceData.
    public void setCompleted() {
        if (invoiceData != null) {
            invoiceData.setUploading(false);
            invoiceData.save();
        }
        delete();
    }

    // Higher Type values come first, and within one type the entries run oldest first by
    // AtCreated.
    public static List<UploadInvoice> getAll() {
        return new Select()
                .from(UploadInvoice.class)
                .orderBy("Type DESC, AtCreated")
                .execute();
    }

    public static boolean existsInvoiceUpload(InvoiceData i) {
        return getUploadFromInvoice(i) != null;
    }

    public static boolean existsInvoiceUpload() {
        return new Select().from(UploadInvoice.class).exists();
    }

    // Returns one entry that references the invoice. If several do, which one is returned is not
    // fixed.
    public static UploadInvoice getUploadFromInvoice(InvoiceData i) {
        return new Select()
                .from(UploadInvoice.class)
                .where("Invoice = ?", i.getId())
                .executeSingle();
    }

    public static UploadInvoice getFromID(long rowID) {
        return UploadInvoice.load(UploadInvoice.class, rowID);
    }

    public static void deleteAll() {
        new Delete().from(UploadInvoice.class).execute();
    }

    // Entries are loaded before the transaction, and the deletes inside it commit together. An
    // entry without AtCreated is never pruned. For example, an entry created 600000 ms before now
    // gives a difference equal to MAX_DURATION and is deleted. Unlike setCompleted, this leaves
    // the linked invoice's uploading flag as it is.
    public static void deleteAllOldUpload() {
        List<UploadInvoice> uploads = UploadInvoice.getAll();
        ActiveAndroid.beginTransaction();
        try {
            Date nowDate = Calendar.getInstance().getTime();
            Date uploadDate;
            for (UploadInvoice upload : uploads) {
                uploadDate = upload.getAtCreated();
                if (uploadDate != null && ((nowDate.getTime() - uploadDate.getTime()) >= MAX_DURATION)) {
                    upload.delete();
                }
            }
            // Marking the transaction as successful before endTransaction commits the deletes.
            // Skipping it, or throwing before it, rolls them back.
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }
}
