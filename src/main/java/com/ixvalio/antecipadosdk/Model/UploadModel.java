/*
 * Pairs a queued UploadInvoice with an in-memory progress value that starts at 0 and is never
 * saved. Only setMessageUpload writes anything back to the database.
 */
package com.ixvalio.antecipadosdk.Model;

import com.ixvalio.antecipadosdk.Enums.EnumUploadType;

@SuppressWarnings({"WeakerAccess", "unused"})
public class UploadModel {
    private UploadInvoice upload;
    private int progress;

    public UploadModel(UploadInvoice uploadInvoice) {
        this.upload = uploadInvoice;
        progress = 0;
    }

    public UploadInvoice getUpload() {
        return upload;
    }

    public void setUpload(UploadInvoice upload) {
        this.upload = upload;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    // Does nothing when no upload is attached. Otherwise it sets the message and type and saves
    // the entry at once.
    public void setMessageUpload(String message, EnumUploadType typeUpload) {
        if (this.getUpload() != null) {
            this.getUpload().setMessage(message);
            this.getUpload().setTypeUpload(typeUpload);
            this.getUpload().save();
        }
    }
}
