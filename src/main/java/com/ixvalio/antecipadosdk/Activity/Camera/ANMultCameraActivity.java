/*
 * An Android screen that captures invoices, either by photographing a paper receipt or by reading
 * a barcode for electronic invoices, and then sends each document in turn. The activity owns two
 * presenters: the camera presenter runs the preview, flash and barcode reader and reports back
 * through the client interface callbacks, while the multi-camera presenter holds the current
 * Document and sends it. The camera is created only after the preview layout has been measured and
 * permission is confirmed; pause and stop shut it down and record whether onResume must start it
 * again. A capture or barcode read leads to an invoice screen, then the seller screen opened by
 * showSellerOptions, then onActivityResult, onSend and the presenter's send, which ends in
 * onDocumentSent, onSendError or onResendInvoiceError.
 */
package com.ixvalio.antecipadosdk.Activity.Camera;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.media.ExifInterface;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.ixvalio.androidcommon.helpers.AlertHelper;
import com.ixvalio.androidcommon.helpers.UtilsHelper;
import com.ixvalio.antecipadosdk.Activity.ANMasterActivity;
import com.ixvalio.antecipadosdk.Activity.SellerInfoActivity;
import com.ixvalio.antecipadosdk.AntecipadoConfig;
import com.ixvalio.antecipadosdk.Enums.EnumInputTypes;
import com.ixvalio.antecipadosdk.Features.ANMultCamera.ANMultCameraPresenter;
import com.ixvalio.antecipadosdk.Features.CameraClient.Base.ANCameraClientInterface;
import com.ixvalio.antecipadosdk.Features.CameraClient.Base.ANCameraClientPresenter;
import com.ixvalio.antecipadosdk.Features.CameraClient.Electronic.ANCameraElectronicController;
import com.ixvalio.antecipadosdk.Features.CameraClient.Electronic.ANCameraElectronicPresenter;
import com.ixvalio.antecipadosdk.Features.CameraClient.Receipt.ANCameraReceiptController;
import com.ixvalio.antecipadosdk.Model.API.CampaignParam;
import com.ixvalio.antecipadosdk.Model.API.Document;
import com.ixvalio.antecipadosdk.Model.DocumentMapper;
import com.ixvalio.antecipadosdk.Model.Entity.Campaign;
import com.ixvalio.antecipadosdk.R;
import com.ixvalio.antecipadosdk.Utils.PermissionHelper;
import com.ixvalio.antecipadosdk.Utils.SettingsOpenerHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class ANMultCameraActivity extends ANMasterActivity implements View.OnClickListener, ANCameraClientInterface {

    /**
     * Keys under which the toggle states and the send count are saved in onSaveInstanceState and
     * read back in onCreate.
     */
    private static final String BUNDLE_BARCODE = "bundle_BARCODE";
    private static final String BUNDLE_FLASH = "bundle_flash";
    private static final String BUNDLE_AMOUNT = "bundle_amount";

    private ANCameraClientPresenter mCameraPresenter;
    private ANMultCameraPresenter mPresenter;
    private Button buttonCameraDone;
    private Button buttonCameraTake;
    private RelativeLayout buttonCameraTakeView;
    private ImageView buttonCameraFlash;
    private ImageView buttonBarcodeReader;

    /**
     * Set once by the layout listener in setupView; until it is true, onResume neither creates nor
     * starts the camera, so the preview never starts before its view has a size.
     */
    boolean viewSizeCalculated = false;

    /**
     * Both flags mirror the presenter's state and are reapplied in onCameraStart each time the
     * camera starts, which also restores them after recreation.
     */
    boolean barcodeReaderOn = true;
    boolean flashOn = false;
    /**
     * Counts documents confirmed by onDocumentSent; close shows the campaign's end message only
     * when this is above zero.
     */
    int amountSent = 0;

    // multCamera data
    private Campaign mCampaign;
    private CampaignParam mCampaignParam;
    private Document mDocument;

    /**
     * Request code passed to ActivityCompat.requestPermissions and matched in
     * onRequestPermissionsResult.
     */
    private final static int ANMULTCAMERA_PERMISSION_CAMERA = 205;
    /**
     * Starts true so the first onResume that finds a created camera starts it; onPause and onStop
     * OR in whether the camera was running, so a true value survives until onResume clears it.
     */
    private boolean needsStartOnResume = true;

    @Override
    protected void onPause() {
        super.onPause();
        // Records whether to restart before stopping, since isStarted is read before stop changes
        // it.
        needsStartOnResume = needsStartOnResume || this.mCameraPresenter.isStarted();
        this.mCameraPresenter.stop();
    }

    @Override
    protected void onStop() {
        // The OR keeps a true value recorded by onPause, so this second check after the camera was
        // already stopped cannot clear the flag.
        needsStartOnResume = needsStartOnResume || this.mCameraPresenter.isStarted();
        this.mCameraPresenter.stop();
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Creates the camera source only after layout is measured and the permission check passes;
        // a fresh camera always forces the start below.
        if(!mCameraPresenter.isCameraCreated() && viewSizeCalculated && mCameraPresenter.checkCameraPermissions(true)) {
            mCameraPresenter.createCameraSource();
            needsStartOnResume = true;
        }
        // Clears the flag before starting, so a second onResume, such as the direct call from the
        // layout listener, does not start the camera twice.
        if(mCameraPresenter.isCameraCreated() && viewSizeCalculated && needsStartOnResume) {
            needsStartOnResume = false;
            mCameraPresenter.startCameraSource();
        }
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
    }

    /**
     * Returns null after showing an alert when there is no network or the campaign accepts neither
     * receipts nor electronic invoices, so callers must check the result. The extras are keyed by
     * Params names, which onCreate reads back.
     */
    public static Intent initCamera(Activity activity, Campaign campaign, CampaignParam campaignParam) {
        if(!UtilsHelper.isNetworkAvailable(activity)) {
            AlertHelper.show(activity, "Atenção", activity.getString(R.string.networkMessage));
            return null;
        }

        if(!campaign.hasInputTypeReceipt() && !campaign.hasInputTypeEletronic()) {
            AlertHelper.show(activity, "Atenção", activity.getString(R.string.noInputType));
            return null;
        }

        Intent i = new Intent(activity, ANMultCameraActivity.class);
        i.putExtra(Params.campaign.name(), (Parcelable) campaign);
        i.putExtra(Params.campaignParams.name(), (Parcelable) campaignParam);
        return i;
    }

    /**
     * True as soon as any fragment held by the support manager is a DialogFragment; a null
     * fragment list counts as no dialogs.
     */
    public boolean hasOpenedDialogs() {
        List<Fragment> list = getSupportFragmentManager().getFragments();
        if(list != null)
            for(Fragment fragment : list) {
                if(fragment instanceof DialogFragment) {
                    return true;
                }
            }
        return false;
    }

    @Override
    protected void onDestroy() {
        // Stops the camera before the base class tears down the activity.
        this.mCameraPresenter.stop();
        super.onDestroy();
    }

    /**
     * Binds the buttons and creates the camera presenter; onCreate sets listeners on these buttons
     * right after super.onCreate, so they must already be bound by then.
     */
    @Override
    public void setupView() {
        setContentView(R.layout.antecipado_activity_camera);
        final View cameraPreview = findViewById(R.id.framelayout_preview);

        // The listener removes itself on its first call, so the measurement and the forced resume
        // run only once.
        cameraPreview.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Before Jelly Bean the removal method had the older name
                // removeGlobalOnLayoutListener.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    cameraPreview.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    cameraPreview.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }

                // Calls onResume directly because the real onResume usually ran before layout and
                // skipped the camera while viewSizeCalculated was false.
                viewSizeCalculated = true;
                onResume();
            }
        });

        this.buttonCameraDone = findViewById(R.id.button_camera_done);
        this.buttonCameraTake = findViewById(R.id.button_camera_take);
        this.buttonCameraTakeView = findViewById(R.id.layout_camera_take);
        this.buttonCameraFlash = findViewById(R.id.antecipado_btn_camera_flash);
        this.buttonBarcodeReader = findViewById(R.id.antecipado_btn_barcode_reader);

        this.buttonBarcodeReader.setImageResource(R.drawable.antecipado_ic_qrcode_on);
        this.buttonCameraFlash.setImageResource(R.drawable.antecipado_flash_off);

        mCameraPresenter = new ANCameraElectronicPresenter(this, this, this.getResources());
        // This early check passes false, while onResume passes true before it creates the camera
        // source.
        mCameraPresenter.checkCameraPermissions(false);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(BUNDLE_BARCODE, barcodeReaderOn);
        outState.putBoolean(BUNDLE_FLASH, flashOn);
        outState.putInt(BUNDLE_AMOUNT, amountSent);
        // Saves the document so one waiting on the seller screen's result can still be sent after
        // the activity is recreated.
        outState.putParcelable(Params.document.name(), this.mDocument);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Desligar o autoBlocking do Android
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if(getToolbar() != null) {
            getToolbar().hide();
        }

        // Gets extras
        this.mCampaign = getIntent().getParcelableExtra(Params.campaign.name());
        mCampaignParam = getIntent().getParcelableExtra(Params.campaignParams.name());

        mPresenter = new ANMultCameraPresenter(this, this);
        mPresenter.setCampaign(this.mCampaign);

        // Restored values are pushed back into the presenter so a later send works on the saved
        // document.
        if (savedInstanceState != null) {
            barcodeReaderOn = savedInstanceState.getBoolean(BUNDLE_BARCODE);
            flashOn = savedInstanceState.getBoolean(BUNDLE_FLASH);
            amountSent = savedInstanceState.getInt(BUNDLE_AMOUNT);
            mDocument = savedInstanceState.getParcelable(Params.document.name());
            mPresenter.setDocument(mDocument);
        }

        this.buttonCameraTake.setOnClickListener(this);
        this.buttonCameraDone.setOnClickListener(this);
        this.buttonCameraFlash.setOnClickListener(this);
        this.buttonBarcodeReader.setOnClickListener(this);

        // Without receipt input there is nothing to photograph, so the take button, its container
        // and the barcode toggle are hidden.
        if(!mCampaign.hasInputTypeReceipt()) {
            this.buttonCameraTakeView.setVisibility(View.GONE);
            this.buttonCameraTake.setVisibility(View.GONE);
            this.buttonBarcodeReader.setVisibility(View.GONE);
        }

        // Without electronic input the reader is switched off and the flag is forced to false, so
        // onCameraStart keeps it off whatever the presenter reported.
        if(!mCampaign.hasInputTypeEletronic()) {
            this.buttonBarcodeReader.setVisibility(View.GONE);

            this.toggleBarcodeReader(false);
            this.barcodeReaderOn = false;
        }

        // Force portrait mode
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == ANMULTCAMERA_PERMISSION_CAMERA) {
            // Only the denied case is handled here, with an alert whose settings button opens the
            // app details screen; when permission is granted, the camera is created by onResume's
            // permission check.
            if (!PermissionHelper.checkAllGranted(permissions, grantResults)) {
                final ANMultCameraActivity self = this;
                AlertHelper.show(this,
                    "",
                    "Se você rejeitar as permissões, não poderá usar este serviço.\n\n" +
                            "Por favor, altere as permissões em [Configurações] > [Apps] > [" + getString(R.string.app_name) + "] > [Permissões]",
                    getString(R.string.button_settings),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SettingsOpenerHelper.startInstalledAppDetailsActivity(self);
                        }
                    },
                    getString(R.string.button_close),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through close so the end message can still appear after a document was sent.
        close();
    }

    @Override
    public void onClick(View v) {
        if (v.equals(buttonCameraDone))
            close();
        else if (v.equals(buttonCameraTake))
            takePhoto();
        else if (v.equals(buttonCameraFlash))
            toggleFlash();
        else if (v.equals(buttonBarcodeReader))
            toggleBarcodeReader();
    }

    /**
     * The no-argument version flips the flash on the presenter, and the boolean version sets it to
     * a saved value; both then redraw the button from the presenter's state.
     */
    private void toggleFlash() {
        this.mCameraPresenter.toggleFlash();
        this.updateFlashState();
    }

    private void toggleFlash(boolean status) {
        this.mCameraPresenter.setFlashEnabled(status);
        this.updateFlashState();
    }

    /**
     * The icon and tint follow what the presenter reports, and flashOn stores that value for
     * saving, not the value that was requested.
     */
    private void updateFlashState() {
        flashOn = mCameraPresenter.isFlashEnabled();
        if (flashOn) {
            this.buttonCameraFlash.setImageResource(R.drawable.antecipado_flash_on);
            this.buttonCameraFlash.setColorFilter(ContextCompat.getColor(this, R.color.camera_primary));
        }
        else {
            this.buttonCameraFlash.setImageResource(R.drawable.antecipado_flash_off);
            this.buttonCameraFlash.setColorFilter(ContextCompat.getColor(this, R.color.camera_secondary));
        }
    }

    /**
     * Flips the reader on the presenter and redraws the button from the presenter's answer, as the
     * flash toggles do.
     */
    private void toggleBarcodeReader() {
        this.mCameraPresenter.toggleBarcodeReader();
        this.updateBarcodeReaderState();
    }

    private void toggleBarcodeReader(boolean status) {
        this.mCameraPresenter.setBarcodeReaderEnabled(status);
        this.updateBarcodeReaderState();
    }

    /**
     * Only the tint changes here; the barcode icon stays as set in setupView.
     */
    private void updateBarcodeReaderState() {
        this.barcodeReaderOn = mCameraPresenter.isBarcodeReaderEnabled();
        if(this.barcodeReaderOn)
            this.buttonBarcodeReader.setColorFilter(ContextCompat.getColor(this, R.color.camera_primary));
        else
            this.buttonBarcodeReader.setColorFilter(ContextCompat.getColor(this, R.color.camera_secondary));
    }

    /**
     * Does nothing once destroyed. With amountSent at 0 it finishes at once; with 1 or more and a
     * non-empty end message, it finishes only after OK is tapped on the message.
     */
    private void close() {
        if(isDestroyed()) {
            return;
        }

        if (amountSent > 0 &&
            mCampaignParam != null &&
            mCampaignParam.getProtocolEndMessage() != null &&
            !TextUtils.isEmpty(mCampaignParam.getProtocolEndMessage()))
        {
            AlertHelper.show(this,
                    "Informação",
                    mCampaignParam.getProtocolEndMessage(),
                    "OK",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ANMultCameraActivity.this.finish();
                        }
                    }
            );
            return;
        }

        ANMultCameraActivity.this.finish();
    }

    @Override
    public boolean canReadBarCode() {
        // Barcode reading is allowed only when the campaign accepts electronic invoices.
        return this.mCampaign.hasInputTypeEletronic();
    }

    @Override
    public void showSellerOptions(Document document) {
        // Keeps the document so onActivityResult can send it when the seller screen returns with
        // request code 1; the image URL extra is added only when the campaign provides one.
        this.mDocument = document;
        Intent i = new Intent(this, SellerInfoActivity.class);

        Uri u = this.mCampaign.getRequestSellerImageUrl(this);
        if(u != null)
            i.putExtra("IMAGE_URL", u.toString());

        startActivityForResult(i, 1);
    }

    private void takePhoto() {
        // Makes sure the camera is running before a picture is requested.
        if(!this.mCameraPresenter.isStarted())
            this.mCameraPresenter.startCameraSource();

        // Without network the method returns before the controls are disabled, so the user can try
        // again.
        if(!mPresenter.hasNetworkAvailable())
            return;

        // Controls stay disabled until startCamera runs again, through onRetake, onMessage or the
        // "send more" choice.
        this.enableControls(false);

        this.showLoader(this.getString(R.string.antecipado_please_wait), "Processando imagem");
        this.mCameraPresenter.takePicture(
            new ANCameraSource.ShutterCallback() {
                @Override
                public void onShutter() {
                }
            },
            new ANCameraSource.PictureCallback(){
                @Override
                public void onPictureTaken(final byte[] data) {
                    // Defer processing to a later pass of the message loop
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            // Stops the camera, then builds a new RECEIPT document holding the
                            // upright, re-encoded JPEG from processTakenPicture.
                            ANMultCameraActivity.this.mCameraPresenter.stop();

                            ANMultCameraActivity.this.mPresenter.createNewDocument(EnumInputTypes.RECEIPT);
                            ANMultCameraActivity.this.mPresenter.setDocumentImage(processTakenPicture(data));

                            // Short delay before hiding the loader and showing the invoice
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    hideLoader();
                                    ANCameraReceiptController.showInvoice(ANMultCameraActivity.this, ANMultCameraActivity.this.mPresenter.getDocument(), ANMultCameraActivity.this, ANMultCameraActivity.this.mCampaign);
                                }
                            }, 100);
                        }
                    });
                }
            });
    }

    /**
     * Reads the EXIF orientation from the JPEG bytes, decodes them, rotates the pixels upright and
     * re-encodes the result as JPEG at quality 80. For example, a 4000x3000 frame tagged ROTATE_90
     * comes out as 3000x4000. If reading fails with an IOException, the original bytes are
     * returned.
     */
    private byte[] processTakenPicture(final byte[] data)
    {
        try {
            InputStream stream = new ByteArrayInputStream(data);
            ExifInterface exif = new ExifInterface(stream);

            // Calculates real orientation
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            stream.close();

            // Get bitmap
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            Bitmap rotated;

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotated = rotateImage(bitmap, 90);
                    // Each case recycles the source bitmap only after rotateImage has made a
                    // separate rotated copy, which frees the large original.
                    bitmap.recycle();
                    bitmap = rotated;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotated = rotateImage(bitmap, 180);
                    bitmap.recycle();
                    bitmap = rotated;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotated = rotateImage(bitmap, 270);
                    bitmap.recycle();
                    bitmap = rotated;
                    break;
                case ExifInterface.ORIENTATION_NORMAL:
                default:
                    break;
            }

            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // Quality 80 of 100; the final bitmap is recycled because only the compressed bytes
            // are kept.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream);
            bitmap.recycle();

            byte[] byteArray = byteArrayOutputStream.toByteArray();
            byteArrayOutputStream.close();

            return byteArray;
        } catch(IOException ex) {
            ex.printStackTrace();
        }
        return data;
    }

    /**
     * Rotates about the origin with filtering on; createBitmap sizes the output to the rotated
     * bounds, so 90 and 270 degrees swap width and height.
     */
    private static Bitmap rotateImage(Bitmap bitmap, float degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Only the take and done buttons are affected; the flash and barcode toggles stay usable.
     */
    private void enableControls(boolean enabled) {
        this.buttonCameraTake.setEnabled(enabled);
        this.buttonCameraDone.setEnabled(enabled);
    }

    /**
     * Reopens capture after a retake, a message or the "send more" choice by re-enabling the
     * buttons and restarting the preview.
     */
    private void startCamera() {
        this.enableControls(true);

        this.mCameraPresenter.startCameraSource();
    }

    @Override
    public void onMessage(String msg) {
        // Every message returns the user to capture, because the camera is restarted before the
        // toast appears.
        this.startCamera();

        Toast toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Converts a 16dp top margin to pixels: at density 2.625 this is ceil(42.0) = 42 px, and
        // at 1.5 it is 24 px.
        int marginTop = (int) Math.ceil(16 * metrics.density);
        toast.setGravity( Gravity.TOP, 0, marginTop);
        toast.show();
    }

    @Override
    public void onSendError(String message) {
        // The error is shown through onMessage, which also restarts the camera; it is logged to
        // Crashlytics only in non-debug builds with Crashlytics enabled.
        this.onMessage(message);

        if(!AntecipadoConfig.getInstance().isDebug() && AntecipadoConfig.getInstance().usingCrashlytics()) {
            Crashlytics.log(Log.ERROR, "CameraSendError", message);
        }
    }

    @Override
    public void onResendInvoiceError(String message) {
        if(!AntecipadoConfig.getInstance().isDebug() && AntecipadoConfig.getInstance().usingCrashlytics()) {
            Crashlytics.log(Log.ERROR, "CameraResendError", message);
        }
        if(isFinishing()) {
            return;
        }
        // The dialog cannot be cancelled: retry calls send(true), and "Encerrar" finishes
        // directly, skipping close and its end message.
        new AlertDialog.Builder(this)
            .setTitle("Envio de notas")
            .setMessage(message)
            .setPositiveButton("Tentar novamente", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    ANMultCameraActivity.this.mPresenter.send(true);
                }
            })
            .setNegativeButton("Encerrar", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    ANMultCameraActivity.this.finish();
                }
            })
            .setCancelable(false)
            .show();
    }

    @Override
    public void onCameraStart() {
        // Reapplies the saved reader and flash states on each start; the flash button is hidden
        // when the camera has no flash.
        this.toggleBarcodeReader(this.barcodeReaderOn);

        if(this.mCameraPresenter.hasFlash()) {
            this.buttonCameraFlash.setVisibility(View.VISIBLE);
            this.toggleFlash(this.flashOn);
        } else {
            this.buttonCameraFlash.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCameraError(Exception ex) {
        if(isFinishing()) {
            return;
        }
        // Shown only while the activity is not finishing, since a dialog cannot be attached to a
        // finishing activity.
        this.showErrorDialog("Não estamos conseguindo acessar sua câmera.\n\nPor favor, altere as permissões em [Configurações] > [Apps] > [" + getString(R.string.app_name) + "] > [Permissões]");
    }

    @Override
    public void onRequestPermissions(String[] permissions) {
        if(isFinishing()) {
            return;
        }
        // Requests only when the presenter names at least one permission; the answer arrives in
        // onRequestPermissionsResult.
        if (permissions.length != 0) {
            ActivityCompat.requestPermissions(this, permissions, ANMULTCAMERA_PERMISSION_CAMERA);
        }
    }

    @Override
    public void onDocument(EnumInputTypes type, JSONObject json, Document document) {
        // Ignored when finishing or when the campaign accepts no electronic invoices.
        if(isFinishing() || !this.mCampaign.hasInputTypeEletronic())
            return;

        // Builds a new Document from the JSON, then copies type, NFE data and file from the
        // captured document.
        Document d = DocumentMapper.domainToModel(json);
        d.setType(document.getType());
        d.setDocumentNFE(document.getDocumentNFE());
        d.setFile(document.getFile());

        // Only NFCE and NFE types open the electronic invoice screen; any other type is dropped
        // without feedback.
        if (Arrays.asList(EnumInputTypes.NFCE, EnumInputTypes.NFE).contains(type)){
            ANCameraElectronicController.showInvoice(this, d, this, this.mCampaign);
        }
     }

    @Override
    public void onShowLoader(String title, String message) {
        showLoader(title, message);
    }

    @Override
    public void onHideLoader() {
        hideLoader();
    }

    @Override
    public void onRetake() {
        startCamera();
    }

    @Override
    public void onSend(Document document) {
        // Without network, onRetake restarts the camera and the document is not sent.
        if(isFinishing())
            return;

        if(!mPresenter.hasNetworkAvailable()) {
            this.onRetake();
            return;
        }

        // The document is handed to the presenter first; the first attempt passes false, while the
        // retry in onResendInvoiceError passes true.
        mPresenter.setDocument(document);

        mPresenter.send(false);
    }

    @Override
    public void onDocumentSent() {
        // Counted before the finishing check, so a send that completes during shutdown is still
        // counted.
        amountSent++;

        if(isFinishing()) {
            return;
        }

        // "Terminei" goes through close, which can now show the end message because amountSent is
        // at least 1.
        new AlertDialog.Builder(this).setTitle("Nota enviada com sucesso")
            .setMessage("O que deseja fazer?")
            .setPositiveButton("Enviar mais notas", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if(isFinishing()) {
                        return;
                    }
                    ANMultCameraActivity.this.startCamera();
                }
            })
            .setNegativeButton("Terminei", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if(isFinishing()) {
                        return;
                    }
                    ANMultCameraActivity.this.close();
                }
            })
            .setCancelable(false)
            .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // RESULT_FIRST_USER carries the seller name. Any other result, whatever its request code,
        // still sends mDocument with the seller left unchanged.
        if(resultCode == RESULT_FIRST_USER) {
            String sellerName = data.getStringExtra("SELLER");
            this.mDocument.setSeller(sellerName);
        }

        this.onSend(this.mDocument);
    }

    @Override
    public void onRequestDisableBarcodeReader() {
        this.toggleBarcodeReader(false);
    }

    @Override
    public boolean hasInputTypeReceipt() {
        return mCampaign.hasInputTypeReceipt();
    }

    @Override
    public boolean hasInputTypeEletronic() {
        return mCampaign.hasInputTypeEletronic();
    }

    /**
     * The constant names serve as intent extra and saved-state keys, so renaming a constant
     * changes its key.
     */
    private enum Params {
        campaign,
        campaignParams,
        document
    }
}
