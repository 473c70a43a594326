/*
 * Draws the most recent barcode given by its tracker on the overlay's canvas, mapping the
 * barcode's frame bounding box to view coordinates through the overlay. updateItem stores the
 * barcode and asks for a redraw; draw reads it on the drawing thread.
 */
package com.ixvalio.antecipadosdk.Activity.Camera.barcode;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.ixvalio.antecipadosdk.Activity.Camera.ANGraphicOverlay;
import com.google.android.gms.vision.barcode.Barcode;

/**
 * Draws a detected barcode on the overlay: a box around it and its value below the box.
 */
public class ANBarcodeGraphic extends ANGraphicOverlay.Graphic {

    private final Paint mRectPaint = new Paint();
    private final Paint mTextPaint = new Paint();
    /**
     * Volatile so a barcode set on the detector thread is seen by the drawing thread.
     */
    private volatile Barcode mBarcode;

    public ANBarcodeGraphic(ANGraphicOverlay overlay) {
        super(overlay);

        mRectPaint.setColor(Color.GREEN);
        mRectPaint.setStyle(Paint.Style.STROKE);
        mRectPaint.setStrokeWidth(4.0f);

        mTextPaint.setColor(Color.GREEN);
        mTextPaint.setTextSize(36.0f);
    }

    /**
     * Sets the barcode to draw and redraws the overlay.
     */
    void updateItem(Barcode barcode) {
        mBarcode = barcode;
        postInvalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        // Read once into a local, so an update between the null check and the drawing cannot swap
        // the barcode midway.
        Barcode barcode = mBarcode;
        if (barcode == null) {
            return;
        }
        RectF rect = mapRect(barcode.getBoundingBox());
        canvas.drawRect(rect, mRectPaint);
        // The baseline sits one text size (36) below the box, so the text is drawn under the box.
        canvas.drawText(barcode.rawValue, rect.left, rect.bottom + mTextPaint.getTextSize(), mTextPaint);
    }
}
