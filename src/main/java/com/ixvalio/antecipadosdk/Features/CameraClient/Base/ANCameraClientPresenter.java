package com.ixvalio.antecipadosdk.Features.CameraClient.Base;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;

import com.ixvalio.antecipadosdk.Activity.Camera.ANCameraSource;
import com.ixvalio.antecipadosdk.Activity.Camera.ANCameraSourcePreview;
import com.ixvalio.antecipadosdk.Activity.Camera.ANGraphicOverlay;
import com.ixvalio.antecipadosdk.Activity.Camera.barcode.ANBarcodeGraphic;
import com.ixvalio.antecipadosdk.R;
import com.ixvalio.antecipadosdk.Utils.ANLog;
import com.ixvalio.antecipadosdk.Utils.Exceptions.ANBaseException;
import com.ixvalio.antecipadosdk.Utils.PermissionHelper;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import java.io.IOException;

/**
 * <p>Classe base para captura de imagens a Gerenciar a Camera Source</p>
 */
public class ANCameraClientPresenter {

    private static final String TAG = "ANCameraClientPresenter";
    /**
     * Request code passed to the Play Services error dialog.
     */
    private static final int RC_HANDLE_GMS = 9001;

    /**
     * May be null. Every helper in this class checks it before calling.
     */
    protected final ANCameraClientInterface mDelegate;
    protected final AppCompatActivity mActivity;
    protected final ANGraphicOverlay<ANBarcodeGraphic> mCameraOverlay;
    private final ANCameraSourcePreview mCameraPreview;

    private ANCameraSource mCameraSource;
    /**
     * The reader starts enabled. Only subclasses read this flag; it does not stop the detector
     * itself.
     */
    private boolean barcodeReaderEnabled = true;

    /**
     * framelayout_preview and framelayout_overlay must already be in the activity's layout, so
     * this must run after setContentView. Otherwise findViewById returns null.
     */
    protected ANCameraClientPresenter(AppCompatActivity activity, ANCameraClientInterface delegate){

        //recupera a activity da atividade
        mActivity   = activity;
        //recupera instancia de delegate
        mDelegate   = delegate;

        //inicializa controles para edição
        mCameraPreview = (ANCameraSourcePreview) mActivity.findViewById(R.id.framelayout_preview);
        mCameraOverlay = (ANGraphicOverlay) mActivity.findViewById(R.id.framelayout_overlay);
    }

    public boolean isCameraCreated(){

        //verifica se o objeto foi instanciado
        return (this.mCameraSource != null);
    }

      /**
     * <p>Inicia o preview da camera de captura do leitor e da
     * Camera Source para ler QR code</p>
     */
    public void startCameraSource() {

        // verifica antes de usar a camera se o Google Play Services está disponível
        final int code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(mActivity);
        // If Play Services is unavailable, its error dialog finishes the activity when dismissed.
        // The method does not return here, so the code below still runs.
        if (code != ConnectionResult.SUCCESS) {
            Dialog dlg =
                    GoogleApiAvailability.getInstance().getErrorDialog(mActivity, code, RC_HANDLE_GMS);

            dlg.setOnDismissListener(new DialogInterface.OnDismissListener(){
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    mActivity.finish();
                }
            });

            dlg.show();
        }

        //inicia o preview somente se a camera source já foi criada
        if (mCameraSource != null) {

            //recupera as permissões da camera
            int rc = ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.CAMERA);

            //verifica se foi retornada  a permissão adequada
            if (rc != PackageManager.PERMISSION_GRANTED){
                // Without CAMERA permission the preview silently does not start. Asking for the
                // permission is left to checkCameraPermissions.
                return;
            }

            try{

                //inicializa o uso da camera
                mCameraPreview.start(mCameraSource, mCameraOverlay);
            }
            catch (IOException | ANBaseException e) {
                // Start failures are only logged, so callers cannot tell from this call whether
                // the preview is running. Use isStarted.
                ANLog.createLog(ANLog.LogType.ERROR, TAG, e.getMessage(), e);
            }
        }
    }

    /**
     * <p>Interrompe o preview da camera</p>
     */
    public void stop() {
        // Does nothing when the preview view was not found.
        if (mCameraPreview != null) {
            mCameraPreview.stop();
        }
    }

    /**
     * Reports false when the preview view is missing.
     */
    public boolean isStarted(){

        boolean bStarted = false;

        if (mCameraPreview != null){

            bStarted = mCameraPreview.isStarted();
        }

        return bStarted;
    }

   /**
     * <p>Metodo para verificar se a aplicação tem permissao de acessar um recurso
     * corrente do dispositivo</p>
     * <br>
     * @return <strong>Boolean</strong> - <p>true = existe permissao.</p><p>false = não existe permissao.</p>
     */
    public boolean checkCameraPermissions(boolean bOnlyCheck) {

        // Checks both CAMERA and WRITE_EXTERNAL_STORAGE. Returns true only when none are missing.
        // With bOnlyCheck false, the missing ones go to the delegate to be requested, and the
        // result still reflects the state before that request.
        boolean hasPermissions = true;

        //TRATAMENTO DE PERMISSÕES DEFINIDOS PARA ACESSO A CAMERA E WRITE
        //DEFINE A LISTA
        final String[] permissions = new String[]{
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };

        //recupera as permissões para a api que deu a solicitação de permissoes
        String[] requestedPermissions = PermissionHelper.checkSelfPermissions(mActivity, permissions);

        //verifica se o mapa de permissões retornada contem algum erro
        if (requestedPermissions.length > 0) {

            hasPermissions = false;

            if (!bOnlyCheck && mDelegate != null) {

                mDelegate.onRequestPermissions(requestedPermissions);
            }
        }

        return hasPermissions;
    }

    /**
     * <p>Função generica para fazer exibição de mensagens toasts ao usuário.</p>
     * <br>
     * @param message <strong>String</strong>
     */
    protected void showMessage(String message){

        if (mDelegate != null){

            mDelegate.onMessage(message);
        }
    }

    /**
     * <p>Mostra o widget da tela de carregamento.</p>
     * <br>
     * @param title   <strong>String</strong>
     * @param message <strong>String</strong>
     */
    protected void showLoader(String title, String message){

        if (mDelegate != null){

            mDelegate.onShowLoader(title, message);
        }
    }

    /**
     * <p>Esconde o widget da tela de carregamento.</p>
     */
    protected void hideLoader(){

        if (mDelegate != null){

            mDelegate.onHideLoader();
        }
    }

    /**
     * The base class has no detector. Subclasses override this, and whatever it returns, null
     * included, is handed to the camera source builder.
     */
    protected BarcodeDetector getBarcodeDetector(){
        return null;
    }

    public void createCameraSource()
    {
        // Only the first call builds the source. Later calls keep it, so settings changed here
        // take effect only for a new presenter.
        if (mCameraSource != null){
            return;
        }

        final BarcodeDetector barcodeDetector = getBarcodeDetector();

        // The requested preview size is the view's current size, which Android reports as 0x0
        // before layout.
        ANCameraSource.Builder cameraBuilder = new ANCameraSource.Builder(this.mActivity, barcodeDetector)
                .setSceneMode("auto")
                .setFocusMode("auto")
                .setFacing(Camera.CameraInfo.CAMERA_FACING_BACK)
                .setRequestedPreviewSize(mCameraPreview.getWidth(), mCameraPreview.getHeight())
                .setMaxPictureSize(2000, 2000) //lower resolution max picture size for lower processing and higher zoom
                .setRequestedFps(30.0f)        //high-FPS(frames per second)
                .setDelegate(mDelegate);

        //cria a camera source com o construtor da camera interno
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH){

            // On API 14 and later, continuous-picture focus replaces the "auto" focus mode set
            // above.
            cameraBuilder = cameraBuilder.setFocusMode("continuous-picture");
        }

        this.mCameraSource = cameraBuilder.build();
    }

    /**
     * Does nothing before createCameraSource, and neither callback fires then.
     */
    public void takePicture(ANCameraSource.ShutterCallback shutter, ANCameraSource.PictureCallback jpeg){

        if (mCameraSource == null){ return; }

        this.mCameraSource.takePicture(shutter, jpeg);
    }

    public boolean hasFlash(){

        // False while no camera source exists.
        return mCameraSource != null && mCameraSource.hasFlash();
    }

    public boolean isFlashEnabled(){

        return mCameraSource.getFlashMode() == Camera.Parameters.FLASH_MODE_TORCH;
    }

    /**
     * Returns the new torch state. Returns false without changing anything when no source exists.
     */
    public boolean toggleFlash(){

        boolean bEnabled = false;

        if (mCameraSource == null){ return bEnabled; }

        bEnabled = isFlashEnabled();

        if (bEnabled) setFlashEnabled(false);
        else setFlashEnabled(true);

        return !bEnabled;
    }

    /**
     * true selects torch mode, false turns the flash off. Ignored until the source exists.
     */
    public void setFlashEnabled(boolean bEnabled){

        if (mCameraSource == null){ return; }

        if (bEnabled){

            mCameraSource.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
        }
        else {

            mCameraSource.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        }
    }

    /**
     * Returns the state after toggling.
     */
    public boolean toggleBarcodeReader(){

        setBarcodeReaderEnabled(!isBarcodeReaderEnabled());

        return isBarcodeReaderEnabled();
    }

    public boolean isBarcodeReaderEnabled(){
        return barcodeReaderEnabled;
    }

    public void setBarcodeReaderEnabled(boolean enabled){
        this.barcodeReaderEnabled = enabled;
    }
}
