// Stand-in for Google Play services (a program on the phone that Robolectric lacks): one image
// handed to a Detector, either a Bitmap or NV21 camera data.
package com.google.android.gms.vision;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

public class Frame {

    private final Metadata mMetadata = new Metadata();
    private Bitmap mBitmap;
    private ByteBuffer mData;

    private Frame() {}

    public Metadata getMetadata() {
        return mMetadata;
    }

    /**
     * Null when the frame was built from image data.
     */
    public Bitmap getBitmap() {
        return mBitmap;
    }

    /**
     * The image data; NV21 data starts with its width * height luminance bytes.
     */
    public ByteBuffer getGrayscaleImageData() {
        return mData;
    }

    public static class Metadata {

        private int mWidth;
        private int mHeight;

        public int getWidth() {
            return mWidth;
        }

        public int getHeight() {
            return mHeight;
        }
    }

    public static class Builder {

        private final Frame mFrame = new Frame();

        public Builder setBitmap(Bitmap bitmap) {
            mFrame.mBitmap = bitmap;
            mFrame.mData = null;
            mFrame.mMetadata.mWidth = bitmap.getWidth();
            mFrame.mMetadata.mHeight = bitmap.getHeight();
            return this;
        }

        public Builder setImageData(ByteBuffer data, int width, int height, int format) {
            mFrame.mData = data;
            mFrame.mBitmap = null;
            mFrame.mMetadata.mWidth = width;
            mFrame.mMetadata.mHeight = height;
            return this;
        }

        public Frame build() {
            return mFrame;
        }
    }
}
