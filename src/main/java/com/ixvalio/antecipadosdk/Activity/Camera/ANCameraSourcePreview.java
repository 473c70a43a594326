package com.ixvalio.antecipadosdk.Activity.Camera;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.ixvalio.antecipadosdk.Utils.ANLog;
import com.ixvalio.antecipadosdk.Utils.Exceptions.ANBaseException;

import java.io.IOException;

/**
 * Shows the preview of an {@link ANCameraSource} on a SurfaceView filling this view. The camera
 * starts once both start() was called and the surface exists, whichever comes last.
 */
public class ANCameraSourcePreview extends ViewGroup {

    private static final String TAG = "ANCameraSourcePreview";

    private final SurfaceView mSurfaceView;
    private ANCameraSource mCameraSource;
    private ANGraphicOverlay mOverlay;
    private boolean mStarted;
    private boolean mSurfaceAvailable;

    public ANCameraSourcePreview(Context context, AttributeSet attrs) {
        super(context, attrs);

        mSurfaceView = new SurfaceView(context);
        mSurfaceView.getHolder().addCallback(new SurfaceCallback());
        addView(mSurfaceView);
    }

    /**
     * Starts the camera source on this preview, now or as soon as the surface exists. The overlay
     * (may be null) is told the frame size and rotation.
     */
    public void start(ANCameraSource cameraSource, ANGraphicOverlay overlay) throws IOException, ANBaseException {
        stop();
        mCameraSource = cameraSource;
        mOverlay = overlay;
        mStarted = true;
        startIfReady();
    }

    public void stop() {
        mStarted = false;
        if (mCameraSource != null) {
            mCameraSource.stop();
        }
    }

    /**
     * True from start() until stop(), also while the camera waits for the surface.
     */
    public boolean isStarted() {
        return mStarted;
    }

    private void startIfReady() throws IOException, ANBaseException {
        if (!mStarted || !mSurfaceAvailable) {
            return;
        }
        mCameraSource.start(mSurfaceView.getHolder());
        Camera.Size size = mCameraSource.getPreviewSize();
        if (mOverlay != null) {
            mOverlay.setCameraInfo(size.width, size.height, mCameraSource.getDisplayOrientation());
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).layout(0, 0, right - left, bottom - top);
        }
    }

    private class SurfaceCallback implements SurfaceHolder.Callback {

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            mSurfaceAvailable = true;
            try {
                startIfReady();
            } catch (IOException | ANBaseException e) {
                // There is no caller to tell here; the source stays stopped.
                ANLog.createLog(ANLog.LogType.ERROR, TAG, "Could not start camera source.", e);
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            mSurfaceAvailable = false;
            if (mCameraSource != null) {
                mCameraSource.stop();
            }
        }
    }
}
