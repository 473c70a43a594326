/*
 * Configures and drives one camera for a preview surface. The Builder writes settings straight
 * into a single instance. start() calls createCamera, which opens the first camera whose facing
 * matches and sets the preview size, picture size, fps range, focus, scene and flash modes and
 * rotation, then attaches the holder and starts the preview. With a detector, the camera's preview
 * callback and a FrameProcessor worker share a one-frame slot under mFrameLock. stop() clears the
 * worker's thread field, wakes it and joins it before releasing the camera. The camera-touching
 * public methods lock the instance, so start, stop, takePicture and setFlashMode never overlap.
 */
package com.ixvalio.antecipadosdk.Activity.Camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.ixvalio.antecipadosdk.Utils.ANLog;
import com.ixvalio.antecipadosdk.Utils.Exceptions.ANBaseException;
import com.ixvalio.antecipadosdk.Utils.Exceptions.ANCameraNotFoundException;
import com.ixvalio.antecipadosdk.Utils.Exceptions.ANCameraNotSuitableFpsException;
import com.ixvalio.antecipadosdk.Utils.Exceptions.ANCameraNotSuitablePreviewSizeException;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * Runs an android.hardware.Camera for a preview surface. While the preview runs, its NV21 frames
 * go to the detector (if any) on a background thread; frames that arrive while the detector is
 * busy are dropped. The delegate hears on the UI thread when the preview has started.
 */
public class ANCameraSource {

    private static final String TAG = "ANCameraSource";

    public interface ShutterCallback {
        void onShutter();
    }

    public interface PictureCallback {
        /**
         * Called on the UI thread with the JPEG data.
         */
        void onPictureTaken(byte[] data);
    }

    public static class Builder {

        /**
         * build() returns this same instance, so a setter called after build() still changes the
         * source, and its value is read at the next start().
         */
        private final ANCameraSource mSource;

        /**
         * detector may be null: the preview then runs without detection.
         */
        public Builder(Context context, Detector<?> detector) {
            mSource = new ANCameraSource(context, detector);
        }

        public Builder setSceneMode(String mode) {
            mSource.mSceneMode = mode;
            return this;
        }

        public Builder setFocusMode(String mode) {
            mSource.mFocusMode = mode;
            return this;
        }

        /**
         * One of Camera.CameraInfo.CAMERA_FACING_BACK (0) or CAMERA_FACING_FRONT (1).
         */
        public Builder setFacing(int facing) {
            mSource.mFacing = facing;
            return this;
        }

        public Builder setRequestedPreviewSize(int width, int height) {
            mSource.mRequestedWidth = width;
            mSource.mRequestedHeight = height;
            return this;
        }

        public Builder setMaxPictureSize(int width, int height) {
            mSource.mMaxPictureWidth = width;
            mSource.mMaxPictureHeight = height;
            return this;
        }

        public Builder setRequestedFps(float fps) {
            mSource.mRequestedFps = fps;
            return this;
        }

        public Builder setDelegate(ANCameraSourceDelegate delegate) {
            mSource.mDelegate = delegate;
            return this;
        }

        public ANCameraSource build() {
            return mSource;
        }
    }

    private final Context mContext;
    private final Detector<?> mDetector;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private String mSceneMode;
    private String mFocusMode;
    private String mFlashMode;
    /**
     * createCamera uses the first camera index whose facing equals this value.
     */
    private int mFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
    /**
     * Both default to 0, so closestPreviewSize then picks the supported size with the smallest
     * width plus height.
     */
    private int mRequestedWidth;
    private int mRequestedHeight;
    /**
     * MAX_VALUE means no limit, so by default the largest supported picture size is chosen.
     */
    private int mMaxPictureWidth = Integer.MAX_VALUE;
    private int mMaxPictureHeight = Integer.MAX_VALUE;
    /**
     * Compared in the camera's units of frames per 1000 seconds, so 30 becomes 30000 in
     * closestFpsRange.
     */
    private float mRequestedFps = 30.0f;
    private ANCameraSourceDelegate mDelegate;

    /**
     * Non-null exactly while started; start() and stop() set and clear it under the instance lock.
     */
    private Camera mCamera;
    /**
     * Set by createCamera and not cleared by stop(), so it keeps the last started size.
     */
    private Camera.Size mPreviewSize;
    private int mDisplayOrientation;

    /**
     * Frame hand-off to the detection thread; mFrameThread and mPendingFrame are guarded by
     * mFrameLock.
     */
    private final Object mFrameLock = new Object();
    /**
     * The worker runs only while this field refers to its own thread; stop() sets it to null to
     * end the worker.
     */
    private Thread mFrameThread;
    /**
     * Holds at most one frame, and the callback overwrites a frame the worker has not yet taken,
     * so the detector always gets the newest one.
     */
    private byte[] mPendingFrame;

    private ANCameraSource(Context context, Detector<?> detector) {
        mContext = context;
        mDetector = detector;
    }

    /**
     * Opens the camera and starts its preview on the holder's surface. Does nothing when already
     * started.
     */
    public synchronized void start(SurfaceHolder holder) throws IOException, ANBaseException {
        if (mCamera != null) {
            return;
        }
        // If createCamera throws, the assignment never happens and mCamera stays null, so a later
        // start() tries again.
        mCamera = createCamera();
        try {
            mCamera.setPreviewDisplay(holder);
        } catch (IOException e) {
            // Releasing and clearing the camera here leaves the source fully stopped, so a retry
            // can open the camera again.
            mCamera.release();
            mCamera = null;
            throw e;
        }
        if (mDetector != null) {
            // The worker gets the preview size chosen by createCamera just above, which is the
            // size of every NV21 frame it wraps.
            Thread frameThread = new Thread(new FrameProcessor(mPreviewSize.width, mPreviewSize.height), TAG);
            // The field is published before the thread starts; otherwise the worker could find it
            // still null and return at once.
            synchronized (mFrameLock) {
                mFrameThread = frameThread;
            }
            frameThread.start();
            // Registered before startPreview, so no preview frame is delivered before the slot is
            // being filled.
            mCamera.setPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera camera) {
                    synchronized (mFrameLock) {
                        mPendingFrame = data;
                        mFrameLock.notifyAll();
                    }
                }
            });
        }
        mCamera.startPreview();

        if (mDelegate != null) {
            // Posted, not called directly, so the delegate runs on the main looper whatever thread
            // called start().
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mDelegate.onCameraStart();
                }
            });
        }
    }

    /**
     * Stops the preview and the detection thread and releases the camera; start() opens it again.
     */
    public synchronized void stop() {
        Thread frameThread;
        // Clearing the field and the slot, then waking the worker, makes its wait loop exit and
        // return without taking another frame.
        synchronized (mFrameLock) {
            frameThread = mFrameThread;
            mFrameThread = null;
            mPendingFrame = null;
            mFrameLock.notifyAll();
        }
        if (frameThread != null) {
            try {
                // Waits until any receiveFrame in progress has returned, so the detector is not
                // fed after the camera is released.
                frameThread.join();
            } catch (InterruptedException e) {
                // The interrupt flag is restored and stop() goes on to release the camera without
                // waiting further.
                Thread.currentThread().interrupt();
            }
        }
        if (mCamera != null) {
            mCamera.stopPreview();
            // The frame callback is removed before release, so no frame is written to the slot
            // after the worker is gone.
            mCamera.setPreviewCallback(null);
            try {
                mCamera.setPreviewDisplay(null);
            } catch (IOException e) {
                // The failure is only logged; the camera is still released below.
                ANLog.createLog(ANLog.LogType.ERROR, TAG, "stop", e);
            }
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * Size of the preview frames; null before the first start.
     */
    public Camera.Size getPreviewSize() {
        return mPreviewSize;
    }

    /**
     * Clockwise rotation (0, 90, 180, 270) with which the preview shows the frames.
     */
    public int getDisplayOrientation() {
        return mDisplayOrientation;
    }

    /**
     * Takes a picture; both callbacks come on the UI thread. Does nothing while the camera is not
     * started.
     */
    public synchronized void takePicture(final ShutterCallback shutter, final PictureCallback jpeg) {
        if (mCamera == null) {
            return;
        }
        // The raw callback is null; the third argument receives the JPEG.
        mCamera.takePicture(new Camera.ShutterCallback() {
            @Override
            public void onShutter() {
                if (shutter != null) {
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            shutter.onShutter();
                        }
                    });
                }
            }
        }, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(final byte[] data, Camera camera) {
                if (jpeg != null) {
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            jpeg.onPictureTaken(data);
                        }
                    });
                }
            }
        });
    }

    /**
     * True when the started camera has a torch.
     */
    public synchronized boolean hasFlash() {
        if (mCamera == null) {
            return false;
        }
        // Parameters are read from the camera on each call.
        List<String> modes = mCamera.getParameters().getSupportedFlashModes();
        return modes != null && modes.contains(Camera.Parameters.FLASH_MODE_TORCH);
    }

    /**
     * The mode last passed to setFlashMode (the same String), null before any.
     */
    public String getFlashMode() {
        return mFlashMode;
    }

    /**
     * Applied at once when the camera is started and supports the mode, and again at each start.
     */
    public synchronized void setFlashMode(String mode) {
        // Kept even when the camera is stopped or lacks the mode, so createCamera applies it at
        // the next start if supported.
        mFlashMode = mode;
        if (mCamera != null) {
            Camera.Parameters parameters = mCamera.getParameters();
            // A null or unsupported mode leaves the camera's flash setting unchanged.
            if (isSupported(mode, parameters.getSupportedFlashModes())) {
                parameters.setFlashMode(mode);
                mCamera.setParameters(parameters);
            }
        }
    }

    private Camera createCamera() throws ANBaseException {
        int cameraId = -1;
        Camera.CameraInfo info = new Camera.CameraInfo();
        // The loop breaks at the first match, so the lowest matching index wins.
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == mFacing) {
                cameraId = i;
                break;
            }
        }
        if (cameraId < 0) {
            throw new ANCameraNotFoundException();
        }
        Camera camera;
        try {
            camera = Camera.open(cameraId);
        } catch (RuntimeException e) {
            ANLog.createLog(ANLog.LogType.ERROR, TAG, "Camera.open", e);
            camera = null;
        }
        if (camera == null) {
            throw new ANCameraNotFoundException();
        }

        // Any failure while configuring releases the camera before rethrowing, so it is not left
        // open; mPreviewSize may already hold the new size.
        try {
            Camera.Parameters parameters = camera.getParameters();

            mPreviewSize = closestPreviewSize(parameters.getSupportedPreviewSizes());
            parameters.setPreviewSize(mPreviewSize.width, mPreviewSize.height);
            parameters.setPreviewFormat(ImageFormat.NV21);

            // With no size within the maximum, the camera's own picture size is kept.
            Camera.Size pictureSize = largestPictureSize(parameters.getSupportedPictureSizes());
            if (pictureSize != null) {
                parameters.setPictureSize(pictureSize.width, pictureSize.height);
            }

            // For 30 fps (30000) and ranges [15000,30000] and [30000,30000], the diffs are 15000
            // and 0, so [30000,30000] is chosen.
            int[] fpsRange = closestFpsRange(parameters.getSupportedPreviewFpsRange());
            parameters.setPreviewFpsRange(fpsRange[Camera.Parameters.PREVIEW_FPS_MIN_INDEX],
                    fpsRange[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]);

            // Each mode is set only when it is non-null and listed as supported; otherwise the
            // camera's default stays.
            if (isSupported(mFocusMode, parameters.getSupportedFocusModes())) {
                parameters.setFocusMode(mFocusMode);
            }
            if (isSupported(mSceneMode, parameters.getSupportedSceneModes())) {
                parameters.setSceneMode(mSceneMode);
            }
            if (isSupported(mFlashMode, parameters.getSupportedFlashModes())) {
                parameters.setFlashMode(mFlashMode);
            }

            // The preview is turned to match the display; the JPEG is tagged with the matching
            // EXIF orientation.
            int degrees = 0;
            // ROTATION_0 matches no case and leaves degrees at 0.
            switch (((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation()) {
                case Surface.ROTATION_90:
                    degrees = 90;
                    break;
                case Surface.ROTATION_180:
                    degrees = 180;
                    break;
                case Surface.ROTATION_270:
                    degrees = 270;
                    break;
            }
            // Example: a front camera with orientation 270 on a display at 90 gets rotation
            // (270+90)%360 = 0 and display orientation (360-0)%360 = 0; a back camera with
            // orientation 90 at display 270 gets (90-270+360)%360 = 180 for both.
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                parameters.setRotation((info.orientation + degrees) % 360);
                mDisplayOrientation = (360 - (info.orientation + degrees) % 360) % 360;
            } else {
                parameters.setRotation((info.orientation - degrees + 360) % 360);
                mDisplayOrientation = (info.orientation - degrees + 360) % 360;
            }

            camera.setParameters(parameters);
            // Set after setParameters, from the value computed above, which
            // getDisplayOrientation() then returns.
            camera.setDisplayOrientation(mDisplayOrientation);
        } catch (ANBaseException | RuntimeException e) {
            camera.release();
            throw e;
        }
        return camera;
    }

    /**
     * The supported size nearest the requested one. Camera sizes are landscape, so a portrait
     * request is compared turned.
     */
    private Camera.Size closestPreviewSize(List<Camera.Size> sizes) throws ANCameraNotSuitablePreviewSizeException {
        if (sizes == null || sizes.isEmpty()) {
            throw new ANCameraNotSuitablePreviewSizeException();
        }
        // Ordering the request as larger by smaller makes 720x1280 compare as 1280x720: against
        // 1920x1080 the diff is 640+360 = 1000, against 1280x720 it is 0, so 1280x720 wins.
        int width = Math.max(mRequestedWidth, mRequestedHeight);
        int height = Math.min(mRequestedWidth, mRequestedHeight);
        Camera.Size best = null;
        int bestDiff = Integer.MAX_VALUE;
        for (Camera.Size size : sizes) {
            int diff = Math.abs(size.width - width) + Math.abs(size.height - height);
            // Strict less-than keeps the earliest size when two have the same diff.
            if (diff < bestDiff) {
                best = size;
                bestDiff = diff;
            }
        }
        return best;
    }

    /**
     * The largest supported picture size within the maximum; null when none fits.
     */
    private Camera.Size largestPictureSize(List<Camera.Size> sizes) {
        Camera.Size best = null;
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                // With a maximum of 2000x2000, 1920x1080 qualifies and 4000x3000 is skipped; among
                // sizes of equal area the first listed is kept.
                if (size.width <= mMaxPictureWidth && size.height <= mMaxPictureHeight
                        && (best == null || size.width * size.height > best.width * best.height)) {
                    best = size;
                }
            }
        }
        return best;
    }

    /**
     * The supported range (in frames per 1000 seconds) whose ends are nearest the requested fps.
     */
    private int[] closestFpsRange(List<int[]> ranges) throws ANCameraNotSuitableFpsException {
        if (ranges == null || ranges.isEmpty()) {
            throw new ANCameraNotSuitableFpsException();
        }
        int fps = (int) (mRequestedFps * 1000.0f);
        int[] best = null;
        int bestDiff = Integer.MAX_VALUE;
        for (int[] range : ranges) {
            // Sums the distances of both range ends from the requested value, so a range whose
            // ends both equal the request scores 0.
            int diff = Math.abs(fps - range[Camera.Parameters.PREVIEW_FPS_MIN_INDEX])
                    + Math.abs(fps - range[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]);
            if (diff < bestDiff) {
                best = range;
                bestDiff = diff;
            }
        }
        return best;
    }

    private static boolean isSupported(String mode, List<String> supported) {
        // A null mode or a null supported list counts as unsupported.
        return mode != null && supported != null && supported.contains(mode);
    }

    /**
     * Hands the newest pending frame to the detector until stop() ends it.
     */
    private class FrameProcessor implements Runnable {

        /**
         * Fixed when the worker is created, so each started session gets its own worker with that
         * session's size.
         */
        private final int mWidth;
        private final int mHeight;

        FrameProcessor(int width, int height) {
            mWidth = width;
            mHeight = height;
        }

        @Override
        public void run() {
            while (true) {
                byte[] data;
                synchronized (mFrameLock) {
                    // The loop rechecks after each wake, so a spurious wakeup does not go on to
                    // take a null frame.
                    while (mFrameThread == Thread.currentThread() && mPendingFrame == null) {
                        try {
                            mFrameLock.wait();
                        } catch (InterruptedException e) {
                            // An interrupt ends the worker without clearing mFrameThread; the slot
                            // is then filled with no one taking it.
                            return;
                        }
                    }
                    // Checked after waiting, so a stop() that raced with a new frame still ends
                    // the worker instead of processing that frame.
                    if (mFrameThread != Thread.currentThread()) {
                        return;
                    }
                    // The frame is taken and the slot emptied under the lock; detection then runs
                    // outside it, so the preview callback never waits on the detector.
                    data = mPendingFrame;
                    mPendingFrame = null;
                }
                try {
                    mDetector.receiveFrame(new Frame.Builder()
                            .setImageData(ByteBuffer.wrap(data), mWidth, mHeight, ImageFormat.NV21)
                            .build());
                } catch (RuntimeException e) {
                    // A failure on one frame is logged and the loop goes on with the next frame.
                    ANLog.createLog(ANLog.LogType.ERROR, TAG, "receiveFrame", e);
                }
            }
        }
    }
}
