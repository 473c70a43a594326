package com.ixvalio.antecipadosdk.Features.CameraClient.Electronic;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;

import com.ixvalio.androidcommon.helpers.AlertHelper;
import com.ixvalio.androidcommon.helpers.UtilsHelper;
import com.ixvalio.antecipadosdk.Activity.Camera.barcode.ANBarcodeTrackerFactory;
import com.ixvalio.antecipadosdk.Enums.EnumInputTypes;
import com.ixvalio.antecipadosdk.Features.CameraClient.Base.ANCameraClientInterface;
import com.ixvalio.antecipadosdk.Features.CameraClient.Base.ANCameraClientPresenter;
import com.ixvalio.antecipadosdk.Interfaces.ANBarcodeTrackerCallback;
import com.ixvalio.antecipadosdk.Model.API.Document;
import com.ixvalio.antecipadosdk.R;
import com.ixvalio.antecipadosdk.Services.BaseUnicaCommunication;
import com.ixvalio.antecipadosdk.Utils.ANLog;
import com.ixvalio.antecipadosdk.Utils.Helpers.ANServiceErrorTranslatorHelper;
import com.ixvalio.baseunica.buInterfaceHandler.BUResponseClientHandlerInterface;
import com.ixvalio.baseunica.types.BUTypeDocument;
import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import org.json.JSONObject;

/*
 * E-INVOICE:
 * - READING QR (NFCe - 2 Dimension)
 * - READING BAR CODE (NFe - 1 Dimension)
 */
public class ANCameraElectronicPresenter extends ANCameraClientPresenter implements ANBarcodeTrackerCallback
{
    //debugtag from this class (for Logcat searches)
    private static final String TAG = "ANCameraElectronicPresenter";
    //UTF8BOM
    private static final String UTF8_BOM = "\uFEFF";

    //handle para textos para mensagens da tela
    private final Resources resources;

    /**
     * delegate may be null. resources supplies the loader title.
     */
    public ANCameraElectronicPresenter(AppCompatActivity activity, ANCameraClientInterface delegate, Resources resources)
    {
        super(activity, delegate);

        //inicializa dependencias
        this.resources = resources;
    }

    /**
     * <p>Cria e configura o detector da Google que irá processar os dados de QR code capturados
     * e gerar um evento com os dados capturados dos códigos de barras.</p>
     */
    @Override
    protected BarcodeDetector getBarcodeDetector() {

        //Cria um novo objeto BarcodeDetector ou qualquer outro tipo de objeto(detector)
        BarcodeDetector barcodeDetector =
                new BarcodeDetector.Builder(this.mActivity)
                        .setBarcodeFormats(Barcode.QR_CODE | Barcode.CODE_128 )  //QR e CODE128
                        .build();

        //Cria a factory do tracker de BarCode,
        // e atribui a esse objeto a classe que implementa a interface ANBarcodeTrackerCallback
        ANBarcodeTrackerFactory barcodeFactory =
                new ANBarcodeTrackerFactory(mCameraOverlay, this);

        //atribui a barcode factory a multiprocessor que realiza a leitura do dispositivo
        MultiProcessor mpBarcode = new MultiProcessor.Builder<>(barcodeFactory).build();
        // Each detected barcode gets its own tracker from the factory, and the trackers report
        // back through onBarcodeRead.
        barcodeDetector.setProcessor(mpBarcode);

        // When the detector is not operational, OK on the alert finishes the activity. The
        // detector is still returned, so the camera source is built anyway.
        if (!barcodeDetector.isOperational())
        {
            // As dependências do detector ainda não estão disponíveis
            ANLog.createLog(ANLog.LogType.ERROR, TAG, "Detector dependencies are not yet available.");

            final AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setTitle(R.string.title_activity_anmult_camera)
                    .setMessage(R.string.camera_error)
                    .setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    mActivity.finish();
                                }
                            })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        }
        return barcodeDetector;
    }

    /**
     * <p>Chama a camera para captura dos dados da nota para depos decompor na verificação com o estado
     * onde gerou a nota</p>
     */
    private void processInvoice(Barcode barcodeItem)
    {
        //verifica se o leitor de códigos está desabilitado
        if (!isBarcodeReaderEnabled()) { return; }

        //tipo de barcode
        String formatString = "QRCODE";
        // Whitespace and a leading BOM are removed before any length or pattern check.
        String contents = ANCameraElectronicPresenter.cleanCode(barcodeItem.rawValue);

        switch (barcodeItem.format){

            // CODE_128 must be exactly 44 characters after cleaning. Only the length is checked,
            // not whether they are digits.
            case Barcode.CODE_128:

                //verifica se o formato do barcode é valido conforme spec
                if (contents.length() != 44) {
                    if (mDelegate != null) { mDelegate.onMessage("Código inválido"); }

                    return;
                }

                formatString = "CODE_128";
                break;

            // A QR code is accepted when any run of 44 digits appears anywhere in it. For example,
            // "<44 digits>|12.50|..." passes.
            case Barcode.QR_CODE:

                /*
                O conteúdo do QR code pode conter:
                - [Chave de acesso] | [valor] | [emissao] | [BASE64(CpfCnpj)] | [vv]
                */
                String upperContents = contents.toUpperCase();

                //verifica se o conteúdo tem a chave de acesso da nfe
                if (!upperContents.matches(".*([0-9]{44}).*")) {
                    if (mDelegate != null) { mDelegate.onMessage("Código inválido"); }

                    return;
                }

                //Checa se a Nota é CF-e (Cupom Fiscal Eletrônico)
                if (upperContents.matches("^([0-9]{44})[|].*")) {

                    String cfeContents = "CFE" + upperContents;
                }

                formatString = "QRCODE";
                break;

            default:

                // Other formats are only logged here. They are rejected below with "Código de
                // barras não implementado".
                formatString = "OUTRO(" + barcodeItem.format + ")";
                break;
        }

        ANLog.createLog(ANLog.LogType.DEBUG, "\nContents = " + contents + "\nFormat = " + formatString, null);

        //criar uma instancia do tipo Document que sera a entidade que ira gerenciar a instancia do JSON
        Document document = new Document();

        // CODE_128 is treated as NFE and QR as NFCE. For QR, the full cleaned content is stored,
        // not just the 44-digit key.
        if (barcodeItem.format == Barcode.CODE_128) {
            //no modo de barras é assumido por padrao que tipo de documento e NFE
            document.setDocumentNFE(contents);
            document.setType(EnumInputTypes.NFE);

        } else if (barcodeItem.format == Barcode.QR_CODE) {
            //é NF-ce
            document.setDocumentNFE(contents);
            document.setType(EnumInputTypes.NFCE);

        } else {
            //informa o erro de exception para o delegate
            if (mDelegate != null){
                mDelegate.onMessage("Código de barras não implementado");
            }

            return;
        }

        //interrompe o preview da camera
        stop();

        //habilita o vibrate para informar ao usuario que a camera reconheceu o código
        try {
            // The preview was stopped just above so no further reads arrive while verifying. A
            // vibration failure is only logged and does not block verification.
            final Vibrator vibrator = (Vibrator)mActivity.getSystemService(Context.VIBRATOR_SERVICE);

            //verifica se o serviço de vibração está disponível
            if (vibrator != null){
                vibrator.vibrate(100);
            }
        } catch (Exception ex){

            //escreve o error
            ANLog.createLog(ANLog.LogType.ERROR, TAG, "handleResult", ex);
        }

        // Every failure path has to restart the camera, since it was stopped above. The error
        // dialogs and the offline branch do so too.
        try{

            //verifica a nota no servidor
            verifyInvoice(document);
        } catch (Exception error) {

            ANLog.createLog(ANLog.LogType.ERROR, TAG, "handleResult", error);

            //propaga o error pelo delegate
            if (mDelegate != null){

                mDelegate.onCameraError(error);
            }

            //reinicia a camera para ler novamente o código
            startCameraSource();
        }
    }

    /**
     * <p>Exibe a mensagem de erro de verificação da nota.</p>
     *
     * @param document <strong>Document</strong> - nota lida
     */
    private void showErrorMessage(Document document){
        // Shows the dialog without a specific reason.
        this.showErrorMessage("", document);
    }

    private void showErrorMessage(String invalidReason, Document document){

        String text = invalidReason.isEmpty() ? "" : invalidReason + "\n\n";

        // No dialog is shown while the activity is finishing. The camera then stays stopped.
        if (mActivity.isFinishing()) {
            return;
        }
        AlertDialog dlg = null;

        //com entrada por foto, oferece a opção de fotografar além de ler novamente
        if (mDelegate != null && mDelegate.hasInputTypeReceipt()) {
            //show photo option
            text += "Talvez o código identificado seja inválido ou não seja de uma nota fiscal válida.";
            text += "\n\nEscolha a opção fotografar para desativar o leitor de códigos e tirar foto da nota.";

            // "Fotografar" asks the delegate to disable the barcode reader and then restarts the
            // camera for a photo.
            dlg = AlertHelper.show(mActivity, "Não foi possível verificar sua nota", text, "Fotografar", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface v, int buttonId) {

                    //gets camera(picture)
                    mDelegate.onRequestDisableBarcodeReader();

                    //show camera
                    startCameraSource();
                }
            }, "Ler novamente", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface v, int buttonId) {
                    //show camera
                    startCameraSource();
                }
            });
        }
        else {
            //show only retry option
            text += "Talvez o código identificado seja inválido ou não seja de uma nota fiscal válida.";

            dlg = AlertHelper.show(mActivity, "Não foi possível verificar sua nota", text, "Ler novamente", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface v, int buttonId) {
                    //show camera
                    startCameraSource();
                }
            });
        }

        // The dialog cannot be cancelled, so the user must pick an option, and each option
        // restarts the camera.
        dlg.setCancelable(false);
    }

    /**
     * Only NFE and NFCE map. Any other type yields null, which is passed on to invoiceValidate.
     */
    private BUTypeDocument getBUTypeDocument(EnumInputTypes documentType){
        switch (documentType){
            case NFE:
                return BUTypeDocument.BUTYPE_NFE;
            case NFCE:
                return BUTypeDocument.BUTYPE_NFCE;
            default:
                return null;
        }
    }

    /**
     * A null argument throws NullPointerException, as with any switch on an enum.
     */
    private EnumInputTypes getDocumentType(BUTypeDocument buTypeDocument){
        switch (buTypeDocument){
            case BUTYPE_NFE:
                return EnumInputTypes.NFE;
            case BUTYPE_NFCE:
                return EnumInputTypes.NFCE;
            default:
                return null;
        }
    }

    /**
     * <p>Function que verifica a nota fiscal na base estadual.</p>
     * <br>
     * @param document <strong>Document</strong> - receipt from input
     */
    private void verifyInvoice(final Document document){

        // Offline, the camera restarts right away and no loader is shown.
        if (!UtilsHelper.isNetworkAvailable(mActivity)) {

            showMessage("Parece que você esta sem conexão de internet.\nLogo não será possível validar os dados da nota.");

            startCameraSource();

            return;
        }

        BUTypeDocument buTypeDocument = getBUTypeDocument(document.getType());

        //mostra a view de Loading - message representando a acção de validar a nota
        showLoader(resources.getString(R.string.antecipado_please_wait), "Verificando sua nota");

        //faz a comunicação vendo a validação da nota de venda na base estadual
        BaseUnicaCommunication.invoiceValidate(document.getDocumentNFE(), buTypeDocument, new BUResponseClientHandlerInterface(){

            //EVENTO ACIONADO QUANDO A VERIFICAÇÃO FOI EXECUTADA COM SUCESSO
            @Override
            public void onSuccess(byte[] rawData, String errorResponse) {

                // The loader is hidden first so it never stays visible, whatever the response.
                hideLoader();

                try {

                    //recupera o JSON da instancia
                    JSONObject jsonRetorno = new JSONObject(new String(rawData));

                    // A response whose operation contains "0" marks an entry note and is rejected
                    // before the image check.
                    EnumInputTypes documentType = null;

                    //verificar se a nota não é de entrada (operacao 0 => Entrada)
                    //check operation type acronym
                    if (jsonRetorno.has("operation") && jsonRetorno.getString("operation").contains("0")) {
                        //mostra menssagem de error ao usuário
                        showErrorMessage("Nota com tipo de operação inválida.",document);
                        return;
                    }

                    //Success, check result data from succeed invoice validation
                    if (!jsonRetorno.has("image")){

                        //deterimna o tipo de nota através do arquivo
                        documentType = getDocumentType(buTypeDocument);

                        //exibe a tela para tratar o content da nota(XML) apos uma verificação
                        if (mDelegate != null){
                            // A response without "image" counts as verified and goes to the
                            // delegate. A response with "image" is shown as an error.
                            mDelegate.onDocument(documentType, jsonRetorno, document);
                        }
                    }
                    else {
                        //mostra error ao usuário
                        showErrorMessage(document);
                        return;
                    }

                } catch (Exception e) {

                    // A parse failure is logged and shown as a failed check, whose options restart
                    // the camera.
                    ANLog.createLog(ANLog.LogType.ERROR, TAG, "verifyInvoice", e);
                    showErrorMessage(document);
                }
            }

            @Override
            public void onFailure(int statusCode, byte[] rawData, String errorResponse, Throwable exception) {

                ANLog.createLog(ANLog.LogType.ERROR, TAG, "verifyInvoice", exception);

                hideLoader();

                String msgError = "";

                // The translated detail is added only when an exception is present. Otherwise the
                // dialog shows just the generic text.
                if (exception != null) {

                    msgError = "Detalhes: " + ANServiceErrorTranslatorHelper.getTranslatedMessage(errorResponse);
                }

                ANLog.createLog(ANLog.LogType.ERROR, TAG, msgError);

                showErrorMessage(msgError, document);
            }
        });
    }

	/**
	 * Reading is allowed when there is no delegate.
	 */
	private boolean canReadBarcode(){

        if (mDelegate != null)
        {
            return (mDelegate.canReadBarCode());
        }

        return true;
    }

    /**
     * <p>Quando a camera encontrar um código de barras a aplicação deverá chamar a api para obter
     * os dados do mesmo atraves do web service do estado argumento.</p>
     */
    @Override
    public void onBarcodeRead(final Barcode barcodeItem) {

        //check barcode reading state
        if (mActivity.isFinishing() || !canReadBarcode()) {
            // Reads are dropped while the activity is finishing or while the delegate refuses
            // them.
            return;
        }
        //read shrink qrcode/barcode
        final Runnable runnable = new Runnable() {
            // processInvoice shows dialogs and stops the preview, so it is posted to the UI thread
            // rather than run on the detector's callback thread.
            @Override
            public void run() {
                //call invoice reading...
                processInvoice(barcodeItem);
            }
        };
        //execute runnable
        mActivity.runOnUiThread(runnable);
    }

    //#region Utils
    /**
     * UTILS AND HELPERS of this class
     */
    private static String cleanCode(String code){
        //remove espaços
        code = code.trim();
        //remove o UTF8BOM
        code = removeUTF8BOM(code);

        // Order matters: trim first, then drop one leading BOM.
        return code;
    }
    //remove o UTF8BOM do inicio do texto
    private static String removeUTF8BOM(String code) {

        // trim does not remove U+FEFF because it is above U+0020, hence this separate step. Only
        // one leading BOM is removed.
        if (code.startsWith(UTF8_BOM)) {
            code = code.substring(1);
        }
        return code;
    }
    //#endregion
}
