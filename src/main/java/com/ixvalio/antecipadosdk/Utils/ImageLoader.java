/*
 * Decodes a downsampled thumbnail from the first Uri on an AsyncTask background thread, logging
 * any exception and yielding null instead.
 */
package com.ixvalio.antecipadosdk.Utils;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;

class ImageLoader extends AsyncTask<Uri, Void, Bitmap> {

    @Override
    protected Bitmap doInBackground(Uri... params) {
        try
        {
            return BitmapHelper.openImageBitmapThumbFromUri(params[0]);
        }catch (Exception ex){
            ANLog.createLog(ANLog.LogType.ERROR,"ImageLoader","doInBackground()",ex);
            return null;
        }
    }

}
