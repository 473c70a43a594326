/*
 * Opens the back-facing camera with id 0, shows its preview in a given SurfaceView and saves each
 * photo as a file that is handed to an OnCaptureImageListener. The constructor opens the camera
 * and starts the preview at once. The SurfaceHolder callbacks then restart the preview when the
 * surface is created or changed, and release the camera when it is destroyed. mCamera is the
 * shared state: it is null after release or a failed open, and resumePreview reopens it in that
 * case. takePhoto decodes the JPEG, rotates it to the sensor orientation, saves it and reports the
 * saved File.
 */
package com.ixvalio.antecipadosdk.Activity.Camera;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.util.Log;
import android.view.Gravity;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.ixvalio.antecipadosdk.Interfaces.OnCaptureImageListener;
import com.ixvalio.antecipadosdk.Utils.ANLog;
import com.ixvalio.antecipadosdk.Utils.BitmapHelper;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class CameraConfig implements SurfaceHolder.Callback {

    private final Activity mActivity;
    /**
     * Fixed camera id, used both to open the camera and to read its CameraInfo for orientation.
     */
    private final int mCameraId = 0;
    private final OnCaptureImageListener captureListener;

    private int screenWidth;

    private SurfaceView surfaceView = null;
    private SurfaceHolder surfaceHolder = null;
    private Camera mCamera = null;

    public CameraConfig(Activity mActivity, SurfaceView surfaceView, OnCaptureImageListener captureListener) {
        this.mActivity = mActivity;
        this.surfaceView = surfaceView;
        this.captureListener = captureListener;
        createCamera();
    }

    private void createCamera() {
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        // Must be set before doResume, because setupCamera sizes the SurfaceView from screenWidth.
        screenWidth = mActivity.getResources().getDisplayMetrics().widthPixels;
        doResume();
    }

    /**
     * Opens the camera only when none is held, so calling this again does not open a second
     * Camera. surfaceCreated repeats startPreview once the surface exists.
     */
    private void doResume() {
        if (mCamera == null) {
            mCamera = getCamera(mCameraId);
            if (surfaceHolder != null) {
                startPreview(mCamera, surfaceHolder);
            }
        }
    }

    /**
     * Returns null instead of throwing when the camera is in use or not permitted, so every caller
     * has to handle a null camera.
     */
    private Camera getCamera(int camId) {
        Camera c = null;
        try {
            c = Camera.open(camId);
        } catch (Exception e) {
            ANLog.createLog(ANLog.LogType.ERROR, getClass().getSimpleName(), "getCamera", e);
        }
        return c;
    }

    /**
     * After takePicture the camera API stops the preview, so a held camera only needs
     * startPreview; a released one (null) is reopened through doResume.
     */
    public void resumePreview() {
        if (mCamera != null) mCamera.startPreview();
        else doResume();
    }

    private void startPreview(Camera camera, SurfaceHolder holder) {
        // No preview while the camera could not be opened (busy or no permission).
        if (camera == null) return;
        try {

            // Parameters are applied before the display is attached and the preview starts,
            // because preview size cannot be changed while previewing.
            setupCamera(camera);

            camera.setPreviewDisplay(holder);

            setCameraDisplayOrientation(mCameraId, camera);

            camera.startPreview();

        } catch (IOException e) {
            ANLog.createLog(ANLog.LogType.ERROR, getClass().getSimpleName(), "startPreview", e);
        }
    }

    /**
     * Clears the preview callback before stopping and releasing, then nulls the field so doResume
     * and resumePreview know to reopen.
     */
    private void releaseCamera() {
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    private void setupCamera(Camera camera) {
        Camera.Parameters parameters = camera.getParameters();
        // Only the focus setup is inside this try, so a failure there is logged and the size setup
        // below still runs.
        try {

            if (parameters.getSupportedFocusModes().contains(
                    Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            } else {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }

        } catch (Exception e) {
            ANLog.createLog(ANLog.LogType.ERROR, getClass().getSimpleName(), "setupCamera", e);
        }


        // Picks the narrowest size at least 1000 px wide. Example: widths 640, 1280 and 1920 give
        // 1280; if every width is below 1000 the widest is used.
        Camera.Size previewSize = getMaximumSupportedSize(parameters.getSupportedPreviewSizes(), 1000);
        parameters.setPreviewSize(previewSize.width, previewSize.height);

        Camera.Size pictureSize = getMaximumSupportedSize(parameters.getSupportedPictureSizes(), 1000);
        parameters.setPictureSize(pictureSize.width, pictureSize.height);
        camera.setParameters(parameters);
        Log.d("previewSize.width===", previewSize.width + "");
        Log.d("previewSize.height===", previewSize.height + "");
        // Height is screenWidth times previewWidth over previewHeight, the inverted ratio of a
        // preview turned to portrait. Example: screenWidth 1080 and preview 1280x720 give
        // 1080*1280/720 = 1920.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(screenWidth,
                screenWidth * previewSize.width / previewSize.height);

        params.gravity = Gravity.CENTER;
        surfaceView.setLayoutParams(params);
    }

    public void takePhoto() {
        if (mCamera == null) return;
        // The dialog is shown before the capture starts and dismissed in the finally block, so it
        // closes even if decoding or saving throws.
        final ProgressDialog dialog = ProgressDialog.show(mActivity, "", "Verificando imagem...");
        mCamera.takePicture(null, null, new Camera.PictureCallback() {

            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                try {
                    //get the bitmap from byte array
                    Bitmap bm = BitmapFactory.decodeByteArray(data, 0, data.length);
                    bm = setTakePicktrueOrientation(mCameraId, bm);

                    String imageName = getImageName();
                    // This inner try keeps save and listener failures apart from decode failures
                    // in the log, and the listener is only called after a successful save.
                    try {


                        File file = BitmapHelper.save(bm, imageName);

                        captureListener.onImageAvailable(file);
                    } catch (Exception ex) {
                        ANLog.createLog(ANLog.LogType.ERROR, getClass().getSimpleName(), "save", ex);
                    }


                } catch (Exception ex) {
                    ANLog.createLog(ANLog.LogType.ERROR, getClass().getSimpleName(), "takePicture", ex);
                } finally {
                    dialog.dismiss();
                }
            }
        });

    }

    /**
     * Joins month, day, year, hour, minute and second without padding or separators.
     * Calendar.MONTH is zero-based, so January contributes 0.
     */
    private String getImageName() {
        Calendar cal = Calendar.getInstance();
        return fromInt(cal.get(Calendar.MONTH)) + fromInt(cal.get(Calendar.DATE)) + fromInt(cal.get(Calendar.YEAR)) + fromInt(cal.get(Calendar.HOUR_OF_DAY)) + fromInt(cal.get(Calendar.MINUTE)) + fromInt(cal.get(Calendar.SECOND));
    }

    private String fromInt(int val) {
        return String.valueOf(val);
    }

    private void setCameraDisplayOrientation(int cameraId, Camera camera) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);

        int degrees = 0;
        switch (mActivity.getWindowManager().getDefaultDisplay().getRotation()) {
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

        // Back camera: (orientation - degrees + 360) % 360, for example sensor 90 at rotation 0
        // gives 90. Front camera: the sum is taken and then negated to undo the mirror, for
        // example sensor 270 at rotation 0 gives 270 and then (360-270)%360 = 90.
        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360;
        } else {
            result = (info.orientation - degrees + 360) % 360;
        }

        camera.setDisplayOrientation(result);
    }


    private Bitmap setTakePicktrueOrientation(int id, Bitmap bitmap) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(id, info);
        bitmap = rotaingImageView(id, info.orientation, bitmap);
        return bitmap;
    }

    /**
     * Rotates the bitmap by the sensor orientation. Only for camera id 1 is it also mirrored
     * horizontally. A new bitmap is returned.
     */
    private Bitmap rotaingImageView(int id, int orientation, Bitmap bitmap) {
        Bitmap resizedBitmap;

        Matrix matrix = new Matrix();
        matrix.postRotate(orientation);

        if (id == 1) {
            matrix.postScale(-1, 1);
        }

        resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), matrix, true);
        return resizedBitmap;
    }

    /**
     * Sorts the supplied list in place by ascending width and returns null when it is empty.
     */
    private Camera.Size getMaximumSupportedSize(final List<Camera.Size> sizes, final int defaultSize) {
        Camera.Size ret;
        if (sizes.isEmpty()) {
            ret = null;
        } else {
            Collections.sort(sizes, ascendSizeComparator);
            ret = sizes.get(0);

            // first size at least defaultSize wide, otherwise the largest one
            for (Camera.Size size : sizes) {
                ret = size;
                if (size.width >= defaultSize) {
                    break;
                }
            }
        }
        return ret;
    }

    private final CameraAscendSizeComparator ascendSizeComparator = new CameraAscendSizeComparator();

    /**
     * Orders sizes by width only, so two sizes with equal width compare as 0 whatever their
     * heights.
     */
    class CameraAscendSizeComparator implements Comparator<Camera.Size> {

        public int compare(final Camera.Size p_lhs, final Camera.Size p_rhs) {
            final int ret;
            if (p_lhs.width == p_rhs.width) {
                ret = 0;
            } else if (p_lhs.width > p_rhs.width) {
                ret = 1;
            } else {
                ret = -1;
            }

            return ret;
        }
    }

    public void surfaceCreated(SurfaceHolder holder) {
        startPreview(mCamera, holder);
    }

    /**
     * The preview is stopped and restarted so that size, layout and display orientation are
     * recomputed for the new surface.
     */
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (mCamera == null) return;
        mCamera.stopPreview();
        startPreview(mCamera, holder);
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

}
