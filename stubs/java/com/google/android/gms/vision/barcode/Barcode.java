// Stand-in for Google Play services (a program on the phone that Robolectric lacks): one barcode
// found by BarcodeDetector. The constants have the values of the real API.
package com.google.android.gms.vision.barcode;

import android.graphics.Point;
import android.graphics.Rect;

public class Barcode {

    public static final int ALL_FORMATS = 0;
    public static final int CODE_128 = 1;
    public static final int CODE_39 = 2;
    public static final int CODE_93 = 4;
    public static final int CODABAR = 8;
    public static final int DATA_MATRIX = 16;
    public static final int EAN_13 = 32;
    public static final int EAN_8 = 64;
    public static final int ITF = 128;
    public static final int QR_CODE = 256;
    public static final int UPC_A = 512;
    public static final int UPC_E = 1024;
    public static final int PDF417 = 2048;
    public static final int AZTEC = 4096;

    /**
     * valueFormat of a value read as plain text; values are not parsed further here.
     */
    public static final int TEXT = 7;

    public String rawValue;
    public String displayValue;
    public int format;
    public int valueFormat;

    /**
     * Where the barcode was found, in frame coordinates.
     */
    public Point[] cornerPoints;

    /**
     * The smallest rectangle holding all corner points.
     */
    public Rect getBoundingBox() {
        Rect box = new Rect();
        for (int i = 0; i < cornerPoints.length; i++) {
            Point point = cornerPoints[i];
            if (i == 0) {
                box.set(point.x, point.y, point.x, point.y);
            } else {
                box.set(Math.min(box.left, point.x), Math.min(box.top, point.y),
                        Math.max(box.right, point.x), Math.max(box.bottom, point.y));
            }
        }
        return box;
    }
}
