/*
 * Loads a downsampled thumbnail of an invoice's image file on an AsyncTask background thread.
 */
package com.ixvalio.antecipadosdk.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.ixvalio.antecipadosdk.Model.InvoiceData;

public class InvoiceImageLoader extends AsyncTask<String, Void, Bitmap> {
    private final InvoiceData invoiceData;

    /**
     * The context is not kept; only the invoice data is stored.
     */
    public InvoiceImageLoader(Context context, InvoiceData invoiceData) {
        this.invoiceData = invoiceData;
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        // The execute parameters are ignored, and the file name comes from the invoice data.
        return BitmapHelper.openImageBitmapThumb(invoiceData.getFilename());
    }
}
