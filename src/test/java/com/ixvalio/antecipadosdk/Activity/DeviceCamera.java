package com.ixvalio.antecipadosdk.Activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.ixvalio.antecipado.Screens;
import com.ixvalio.antecipadosdk.R;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.Arrays;

/**
 * The phone's back camera: Robolectric's camera, whose picture is the JPEG the test puts in front
 * of it and whose preview frames show what the test holds up (a barcode, or nothing).
 */
@Implements(Camera.class)
public class DeviceCamera extends ShadowCamera {

    static byte[] picture;
    private static DeviceCamera previewing;

    /** The phone has one camera, on its back, mounted turned a quarter as phone cameras are. */
    static void install() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
        ShadowCamera.clearCameraInfo();
        ShadowCamera.addCameraInfo(0, info);
        previewing = null;
    }

    @Implementation
    @Override
    protected void startPreview() {
        super.startPreview();
        previewing = this;
    }

    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        if (shutter != null) shutter.onShutter();
        if (jpeg != null) jpeg.onPictureTaken(picture, null);
    }

    /** The camera screen's preview surface comes up, as the system reports it on a phone. */
    static void surfaceCreated(Activity camera) {
        SurfaceView surface = (SurfaceView) ((ViewGroup) camera.findViewById(R.id.framelayout_preview)).getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceCreated(holder);
        Screens.idle(200);
    }

    /** One preview frame showing the code (or nothing when code is null), in the camera's NV21 format. */
    static void show(String code, BarcodeFormat format) {
        Camera.Size size = previewing.getParameters().getPreviewSize();
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(nv21, (byte) 255);
        Arrays.fill(nv21, size.width * size.height, nv21.length, (byte) 128);
        if (code != null) {
            try {
                BitMatrix matrix = new MultiFormatWriter().encode(code, format, size.width, size.height);
                for (int y = 0; y < size.height; y++) {
                    for (int x = 0; x < size.width; x++) {
                        if (matrix.get(x, y)) nv21[y * size.width + x] = 0;
                    }
                }
            } catch (WriterException e) {
                throw new IllegalArgumentException(e);
            }
        }
        previewing.invokePreviewCallback(nv21);
        Screens.idle(300);
    }

    /** The user holds the code before the camera: first the camera sees nothing, then the code. */
    static void scan(String code, BarcodeFormat format) {
        show(null, null);
        show(code, format);
    }
}
