/*
 * Renders a string as a QR code bitmap on a background thread and reports it to a QRCodeHandler on
 * the main thread. The text comes from the constructor, not from execute's parameters.
 * doInBackground encodes it through ZXing at 900 by 900. onPostExecute delivers the bitmap, or
 * null when encoding failed, and onCancelled delivers null.
 */
package com.ixvalio.antecipadosdk.Manager;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.ixvalio.antecipadosdk.Interfaces.QRCodeHandler;
import com.ixvalio.antecipadosdk.Utils.ANLog;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.Hashtable;

public class ANQRCodeManager extends AsyncTask<String, Void, Bitmap> {
    private static final String TAG = "ANQRCodeManager";

    /**
     * Fully opaque ARGB colours for set and unset modules.
     */
    private static final int BLACK = 0xFF000000;
    private static final int WHITE = 0xFFFFFFFF;

    private final QRCodeHandler handler;
    private final String data;

    public ANQRCodeManager(@NonNull final String data, @NonNull final QRCodeHandler handler) {
        this.data = data;
        this.handler = handler;
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        try {
            // Any exception, including WriterException, is logged and becomes a null result, which
            // onPostExecute forwards.
            return encodeAsBitmap(data, BarcodeFormat.QR_CODE, 900, 900);
        } catch (Exception e) {
            ANLog.createLog(ANLog.LogType.ERROR, TAG, "QRCodeGenerator", e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        handler.onPostGenerator(result);
    }

    @Override
    protected void onCancelled() {
        handler.onPostGenerator(null);
    }

    private Bitmap encodeAsBitmap(String str, BarcodeFormat format, int imageWidth, int imageHeight) throws WriterException {
        String charset = charsetFor(str);
        Hashtable<EncodeHintType, Object> hints = null;
        if (charset != null) {
            hints = new Hashtable<EncodeHintType, Object>(2);
            hints.put(EncodeHintType.CHARACTER_SET, charset);
        }

        // The matrix size can differ from the 900 requested, so width and height are read back
        // from it.
        BitMatrix matrix = new MultiFormatWriter().encode(str, format, imageWidth, imageHeight, hints);
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; ++y) {
            // Pixels are laid out row by row: module (x, y) goes to y * width + x, so (3, 2) in a
            // 900-wide matrix lands at index 1803.
            int offset = y * width;
            for (int x = 0; x < width; ++x) {
                pixels[offset + x] = matrix.get(x, y) ? BLACK : WHITE;
            }
        }
        // RGB_565 has no alpha, which the two opaque colours do not need.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    private static String charsetFor(CharSequence str) {
        for (int i = 0; i < str.length(); i++) {
            // Any char above 255 sets a UTF-8 hint; text like "café" stays within 255, gets no
            // hint, and keeps ZXing's default charset.
            if (str.charAt(i) > 255) {
                return "UTF-8";
            }
        }
        return null;
    }

}
