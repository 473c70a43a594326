package com.ixvalio.antecipadosdk.Enums;

/**
 * State of an UploadInvoice queue entry. ActiveAndroid stores it as its name(), and
 * UploadInvoice.getAll sorts by "Type DESC" on that text: UPLOAD_SUCCESS, then UPLOAD_NONE (still
 * sending), then UPLOAD_FAIL, so entries in progress are listed above failed ones. The constants
 * are declared in name order, so compareTo agrees with the stored order.
 */
public enum EnumUploadType {
    /** The upload failed; the entry keeps the error message and can be retried. */
    UPLOAD_FAIL,
    /** Queued or being sent. */
    UPLOAD_NONE,
    /** The upload finished. */
    UPLOAD_SUCCESS
}
