package com.ixvalio.antecipadosdk.Activity.Camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * View drawn over the camera preview. It holds graphics that draw themselves; graphics may be
 * added and removed from any thread. The preview tells it the camera frame size and rotation, so
 * graphics can map frame coordinates to view coordinates.
 */
public class ANGraphicOverlay<T extends ANGraphicOverlay.Graphic> extends View {

    private final List<T> mGraphics = new ArrayList<>();
    private int mFrameWidth;
    private int mFrameHeight;
    private int mRotation;

    /**
     * Something drawn on the overlay, placed in camera frame coordinates.
     */
    public abstract static class Graphic {

        private final ANGraphicOverlay mOverlay;

        public Graphic(ANGraphicOverlay overlay) {
            mOverlay = overlay;
        }

        public abstract void draw(Canvas canvas);

        /**
         * Maps a rectangle in frame coordinates to view coordinates.
         */
        protected RectF mapRect(Rect rect) {
            float[] a = mOverlay.mapPoint(rect.left, rect.top);
            float[] b = mOverlay.mapPoint(rect.right, rect.bottom);
            return new RectF(Math.min(a[0], b[0]), Math.min(a[1], b[1]), Math.max(a[0], b[0]), Math.max(a[1], b[1]));
        }

        protected void postInvalidate() {
            mOverlay.postInvalidate();
        }
    }

    public ANGraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void add(T graphic) {
        synchronized (mGraphics) {
            mGraphics.add(graphic);
        }
        postInvalidate();
    }

    public void remove(T graphic) {
        synchronized (mGraphics) {
            mGraphics.remove(graphic);
        }
        postInvalidate();
    }

    public void clear() {
        synchronized (mGraphics) {
            mGraphics.clear();
        }
        postInvalidate();
    }

    /**
     * Frame size as delivered by the camera, and the clockwise rotation (0, 90, 180, 270) with
     * which the preview shows it.
     */
    public void setCameraInfo(int frameWidth, int frameHeight, int rotation) {
        synchronized (mGraphics) {
            mFrameWidth = frameWidth;
            mFrameHeight = frameHeight;
            mRotation = rotation;
        }
        postInvalidate();
    }

    private float[] mapPoint(float x, float y) {
        synchronized (mGraphics) {
            float rx = x, ry = y, width = mFrameWidth, height = mFrameHeight;
            switch (mRotation) {
                case 90:
                    rx = mFrameHeight - y;
                    ry = x;
                    width = mFrameHeight;
                    height = mFrameWidth;
                    break;
                case 180:
                    rx = mFrameWidth - x;
                    ry = mFrameHeight - y;
                    break;
                case 270:
                    rx = y;
                    ry = mFrameWidth - x;
                    width = mFrameHeight;
                    height = mFrameWidth;
                    break;
            }
            if (width == 0 || height == 0) {
                return new float[]{rx, ry};
            }
            return new float[]{rx * getWidth() / width, ry * getHeight() / height};
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        synchronized (mGraphics) {
            for (T graphic : mGraphics) {
                graphic.draw(canvas);
            }
        }
    }
}
