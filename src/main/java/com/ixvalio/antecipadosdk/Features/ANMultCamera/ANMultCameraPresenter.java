/*
 * Sends one captured invoice image to the campaign backend for the activity that owns this object.
 * A caller starts a document with createNewDocument, can pass camera bytes through
 * setDocumentImage, and then calls send; if no image was saved, a bundled placeholder drawable is
 * saved instead. An upload needs a protocol token, so when none is held one is created through the
 * protocol API and the send runs again. The image and its JSON metadata then go up as one
 * multipart request, and the protocol is closed afterwards. Progress and results are reported
 * through the delegate, and a network failure hands the document to CampaignUploadService.
 */
package com.ixvalio.antecipadosdk.Features.ANMultCamera;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.ixvalio.androidcommon.helpers.AlertHelper;
import com.ixvalio.androidcommon.helpers.UtilsHelper;
import com.ixvalio.antecipadosdk.AntecipadoConfig;
import com.ixvalio.antecipadosdk.Background.CampaignUploadService;
import com.ixvalio.antecipadosdk.Enums.EnumDocumentStatus;
import com.ixvalio.antecipadosdk.Enums.EnumInputTypes;
import com.ixvalio.antecipadosdk.Features.CameraClient.Base.ANCameraClientInterface;
import com.ixvalio.antecipadosdk.Model.API.BaseAPI.ResponseError;
import com.ixvalio.antecipadosdk.Model.API.CampaignAPI.DocumentCreateResponse;
import com.ixvalio.antecipadosdk.Model.API.CampaignAPI.DocumentMultipartRequestBody;
import com.ixvalio.antecipadosdk.Model.API.CampaignAPI.DocumentUploadRequest;
import com.ixvalio.antecipadosdk.Model.API.CampaignAPI.ProtocolCloseResponse;
import com.ixvalio.antecipadosdk.Model.API.CampaignAPI.ProtocolCreateResponse;
import com.ixvalio.antecipadosdk.Model.API.Document;
import com.ixvalio.antecipadosdk.Model.API.InvoiceDataUpload;
import com.ixvalio.antecipadosdk.Model.DocumentItemsMapper;
import com.ixvalio.antecipadosdk.Model.Entity.CameraImage;
import com.ixvalio.antecipadosdk.Model.Entity.Campaign;
import com.ixvalio.antecipadosdk.Model.InvoiceData;
import com.ixvalio.antecipadosdk.Model.User;
import com.ixvalio.antecipadosdk.R;
import com.ixvalio.antecipadosdk.Services.CampaignService;
import com.ixvalio.antecipadosdk.Utils.ANLog;
import com.ixvalio.antecipadosdk.Utils.BitmapHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ANMultCameraPresenter {
    private static final String TAG = "com.ixvalio.antecipadosdk.ANMultCameraActivity";

    private final AppCompatActivity mActivity;
    private final ANCameraClientInterface mDelegate;

    /**
     * Document being captured. createNewDocument replaces it, and saveBitmapToFile fills in its
     * file name.
     */
    private Document mDocument;
    /**
     * Image record built from the last bitmap that was saved. sendInBackground passes it to the
     * upload service.
     */
    private CameraImage mCameraImage;
    /**
     * Campaign whose id is used to open the protocol and to tag background uploads. It must be set
     * before send.
     */
    private Campaign mCampaign;
    /**
     * Protocol token sent with the document. A null or empty value means no protocol is open;
     * closeProtocolAfterSend sets it back to null, so the next send opens a new protocol.
     */
    private String mHashProtocol;

    public ANMultCameraPresenter(final AppCompatActivity activity, final ANCameraClientInterface delegate) {
        this.mActivity = activity;
        this.mDelegate = delegate;
    }

    public Document getDocument() {
        return this.mDocument;
    }

    public void setDocument(final Document document) {
        this.mDocument = document;
    }

    /**
     * Shows the loader, then either opens a protocol first or posts the multipart body. Opening a
     * protocol calls this method again with newFile false once a token is stored. A successful
     * response with a body leads to closing the protocol. An HTTP error asks the user whether to
     * retry, and a transport failure queues the document for background upload.
     */
    private void sendToService(final boolean newFile) {
        this.mDelegate.onShowLoader("Por favor, aguarde.", "Enviando nota...");

        if (!this.hasProtocol()) {
            this.openProtocolBeforeSend(newFile);
            return;
        }

        final DocumentMultipartRequestBody documentsRequestBody = this.prepareDocuments();

        CampaignService.getDocumentApi(mActivity, null).sendDocumentInvoice(documentsRequestBody.getDocumentMultipartRequestBody()).enqueue(new Callback<DocumentCreateResponse>() {
            @Override
            public void onResponse(@NonNull Call<DocumentCreateResponse> call, @NonNull Response<DocumentCreateResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    mDelegate.onHideLoader();
                    closeProtocolAfterSend();
                    return;
                }

                mDelegate.onHideLoader();
                // When the server gives a message, it replaces the generic text but only goes to
                // the log; the user sees the fixed retry prompt either way.
                String errorMessage = mActivity.getString(R.string.SERVICE_ERROR);
                try {
                    ResponseError responseError = ResponseError.getErrorBodyFromResponse(response);
                    if (responseError != null && (responseError.getMessage() != null && !responseError.getMessage().isEmpty()))
                        errorMessage = responseError.getMessage();

                    mDelegate.onResendInvoiceError("Não foi possível enviar o documento.\nDeseja tentar novamente?");
                    ANLog.createLog(ANLog.LogType.ERROR, TAG, errorMessage);
                    return;
                } catch (Exception ex) {
                    mDelegate.onResendInvoiceError("Não foi possível enviar o documento.\nDeseja tentar novamente?");
                    ANLog.createLog(ANLog.LogType.ERROR, TAG, "SEND::ERROR", ex);
                }
            }

            @Override
            public void onFailure(@NonNull Call<DocumentCreateResponse> call, @NonNull Throwable t) {
                // On a network failure the loader is hidden, the user is told, and the same
                // document is queued for CampaignUploadService.
                mDelegate.onHideLoader();
                final String message = mActivity.getString(R.string.NETWORK_ERROR);
                mDelegate.onSendError(message);
                sendInBackground();
            }
        });
    }

    /**
     * When no image file has been saved for the document, the bundled placeholder is saved first
     * so that the upload has a file part.
     */
    public void send(final boolean newFile) {
        if (TextUtils.isEmpty(this.mDocument.getFile())) {
            this.generateGenericImage();
        }

        this.sendToService(newFile);
    }

    /**
     * Builds three kinds of parts: the protocol token, the image file, and a documents[0] JSON
     * field that describes the image. Keys are added only for non-null values. If building the
     * JSON throws, the error is logged and whatever was added so far is still sent.
     */
    private DocumentMultipartRequestBody prepareDocuments() {
        final Map<String, RequestBody> files = new HashMap<>();

        files.put("protocolToken", RequestBody.create(MultipartBody.FORM, this.mHashProtocol));

        File file = BitmapHelper.getFullPath(this.mDocument.getFile());
        RequestBody imageBody = RequestBody.create(MediaType.parse("image/*"), file);
        // The key carries a quoted filename into the part's Content-Disposition header, so the
        // server gets part name files[] with the file's own name, for example abc.jpg.
        files.put("files[]\"; filename=\"" + file.getName(), imageBody);

        JSONObject documentJson = new JSONObject();

        try {
            // The id is the file name without .jpg, so abc123.jpg gives abc123.
            documentJson.put("id", file.getName().replace(".jpg", ""));
            documentJson.put("type", this.mDocument.getType().getValue());

            if (this.mDocument.getDocumentNFE() != null) {
                documentJson.put("key", this.mDocument.getDocumentNFE());
            }

            if (this.mDocument.getSeller() != null) {
                documentJson.put("seller", this.mDocument.getSeller());
            }

            final InvoiceDataUpload invoice = this.mDocument.getCampaign();
            if (invoice != null) {
                if (invoice.getNumber() != null) {
                    documentJson.put("number", invoice.getNumber());
                }

                if (invoice.getDate() != null) {
                    documentJson.put("purchaseDate", invoice.getDate());
                }

                if (invoice.getStoreDocument() != null) {
                    documentJson.put("storeDocument", invoice.getStoreDocument());
                }

                if (invoice.getStoreName() != null) {
                    documentJson.put("storeName", invoice.getStoreName());
                }

                if (invoice.getValue() != null) {
                    // Converts a Brazilian-formatted amount to a dot decimal. For example,
                    // 1.234,56 first loses the thousands dot to become 1234,56, then the comma
                    // becomes a dot to give 1234.56. The order matters: doing the comma first
                    // would make the decimal point be stripped too.
                    String value = invoice.getValue().replace(".", "").replace(",", ".");
                    documentJson.put("value", value);
                }

                if (invoice.hasItems()) {
                    documentJson.put("items", DocumentItemsMapper.modelToDomain(invoice.getItems()));
                }

                // This is written after the document's own seller, so a non-null invoice seller
                // replaces it under the same key.
                if (invoice.getSeller() != null) {
                    documentJson.put("seller", invoice.getSeller());
                }
            }
        } catch (final Exception ex) {
            ANLog.createLog(ANLog.LogType.ERROR, TAG, "prepareDocuments", ex);
        }

        RequestBody documents = RequestBody.create(MultipartBody.FORM, documentJson.toString());
        files.put("documents[0]", documents);

        return new DocumentMultipartRequestBody(files, -1L);
    }

    /**
     * Turns the bitmap upright, compresses it to JPEG at quality 80 and stores it through
     * BitmapHelper. On success it sets the document's file name and keeps a CameraImage that
     * points at it for background upload. Any exception is only logged.
     */
    private void saveBitmapToFile(Bitmap bmp) {
        try {
            // A landscape bitmap, for example 1920x1080, is turned 90 degrees to 1080x1920. Square
            // and portrait bitmaps pass through unchanged.
            if (bmp.getWidth() > bmp.getHeight()) {
                bmp = ANMultCameraPresenter.rotateImage(bmp, 90);
            }

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.JPEG, 80, stream);
            byte[] byteArray = stream.toByteArray();

            File filePath = BitmapHelper.save(byteArray);
            if (filePath != null) {
                // Only the bare file name is kept in the Uri and the document; prepareDocuments
                // rebuilds the full path through BitmapHelper.getFullPath.
                Uri imagePath = Uri.parse(filePath.getName());

                CameraImage cameraImage = new CameraImage();
                cameraImage.setFilePath(imagePath);

                this.mDocument.setFile(filePath.getName());
                cameraImage.setDocument(this.mDocument);
                this.mCameraImage = cameraImage;
            } else {
                mDelegate.onMessage("Ops, não foi possível salvar a imagem. Tente novamente!");
            }
        } catch (Exception ex) {
            ANLog.createLog(ANLog.LogType.ERROR, TAG, "generateGenericImage", ex);
        }
    }

    /**
     * Returns a new bitmap rotated by angle degrees, with filtering on. The source bitmap is left
     * unchanged.
     */
    private static Bitmap rotateImage(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);

        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
                matrix, true);
    }

    private void generateGenericImage() {
        // Placeholder image for documents that are sent without a photo.
        Bitmap bmp = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.icon_electronic);
        this.saveBitmapToFile(bmp);
    }

    private void generateBitmapImage(byte[] frame) {
        // The frame is decoded as compressed image data such as JPEG, which is the format
        // BitmapFactory.decodeByteArray reads.
        Bitmap bmp = BitmapFactory.decodeByteArray(frame, 0, frame.length);
        this.saveBitmapToFile(bmp);
    }

    public Campaign getCampaign() {
        return this.mCampaign;
    }

    public void setCampaign(Campaign campaign) {
        this.mCampaign = campaign;
    }

    private boolean hasProtocol() {
        return this.mHashProtocol != null && !TextUtils.isEmpty(this.mHashProtocol);
    }

    /***
     * Abertura de protocolo deve ocorrer se:
     * 1. Primeira vez que é feito o envio deste arquivo
     * 2. O protocolo ainda não foi iniciado neste momento da rotina de envio
     * */
    private void openProtocolBeforeSend(final boolean newFile) {
        // Creates a protocol for the logged-in account's document number (digits only) and the
        // campaign id. On success the token is stored and sendToService runs again, and this time
        // it passes the protocol check.
        if (newFile || !this.hasProtocol()) {
            CampaignService.getProtocolApi(mActivity)
                    .createProtocol(User.getAccount().getDocumentOnlyNumbers(), this.mCampaign.getId())
                    .enqueue(new Callback<ProtocolCreateResponse>() {

                        @Override
                        public void onResponse(@NonNull Call<ProtocolCreateResponse> call, @NonNull Response<ProtocolCreateResponse> response) {
                            // An HTTP error stops the send with a message; unlike a transport
                            // failure, it queues nothing for background upload.
                            if (!response.isSuccessful()) {
                                mDelegate.onHideLoader();
                                mDelegate.onMessage("Erro ao iniciar protocolo de envio.");
                                ANLog.createLog(ANLog.LogType.ERROR, TAG, "openProtocolBeforeSend:success");
                                return;
                            }

                            ProtocolCreateResponse protocol = response.body();
                            mHashProtocol = protocol.getProtocolToken();

                            onProtocolOpened();
                        }

                        @Override
                        public void onFailure(@NonNull Call<ProtocolCreateResponse> call, @NonNull Throwable t) {
                            mDelegate.onHideLoader();
                            mDelegate.onMessage("Erro ao iniciar protocolo de envio.\n" + t.getMessage());
                            ANLog.createLog(ANLog.LogType.ERROR, TAG, "openProtocolBeforeSend", t);
                            // A transport failure here is handled like one during upload: the
                            // document is queued for CampaignUploadService.
                            sendInBackground();
                        }
                    });
        } else {
            this.onProtocolOpened();
        }
    }

    /**
     * A send that found no connection goes to CampaignUploadService, which lists it in the upload
     * manager. The service finds the document's InvoiceData by file name, so that row is saved
     * first; "Minhas notas" shows it as not sent until the upload goes through.
     */
    private void sendInBackground() {
        InvoiceData invoiceData = new InvoiceData();
        invoiceData.setFilename(this.mDocument.getFile());
        invoiceData.setCampaignId(this.mCampaign.getId());
        invoiceData.setDocumentType(this.mDocument.getType());
        invoiceData.setDocumentStatus(EnumDocumentStatus.OTHER);
        invoiceData.setIncludeDate(new Date());
        invoiceData.save();

        // The request is built from the single CameraImage saved by saveBitmapToFile and is keyed
        // by the campaign id as a string.
        DocumentUploadRequest request = new DocumentUploadRequest(String.valueOf(this.mCampaign.getId()));
        request.loadFromCameraImage(Collections.singleton(this.mCameraImage));
        mActivity.startService(new Intent(mActivity, CampaignUploadService.class).putExtra(CampaignUploadService.DOCUMENT_UPLOAD, request));
    }

    /**
     * Calls sendToService again with newFile false. hasProtocol is now true, so the upload goes
     * ahead instead of opening another protocol.
     */
    private void onProtocolOpened() {
        this.sendToService(false);
    }

    /**
     * Ends the protocol after a successful upload. The document counts as sent whatever the close
     * returns, because both callbacks clear the token and call onDocumentSent. A failed close is
     * only logged to Crashlytics, and only in non-debug builds that use it.
     */
    private void closeProtocolAfterSend() {
        if (!this.hasProtocol()) {
            return;
        }

        CampaignService.getProtocolApi(mActivity)
                .closeProtocol(this.mHashProtocol)
                .enqueue(new Callback<ProtocolCloseResponse>() {
                    @Override
                    public void onResponse(@NonNull Call<ProtocolCloseResponse> call, @NonNull Response<ProtocolCloseResponse> response) {
                        if (!response.isSuccessful()) {
                            ResponseError responseError = ResponseError.getErrorBodyFromResponse(response);
                            if (!AntecipadoConfig.getInstance().isDebug() && AntecipadoConfig.getInstance().usingCrashlytics()) {
                                // The log line holds the token and the server message, or
                                // Desconhecido when the server gives no message.
                                Crashlytics.log(Log.WARN, "CloseProtocol", "Token: " + mHashProtocol + "\n\n" + (responseError != null && responseError.getMessage() != null && !responseError.getMessage().isEmpty() ? responseError.getMessage() : "Desconhecido"));
                            }
                        }

                        mHashProtocol = null;
                        mDelegate.onDocumentSent();
                    }

                    @Override
                    public void onFailure(@NonNull Call<ProtocolCloseResponse> call, @NonNull Throwable t) {
                        if (!AntecipadoConfig.getInstance().isDebug()
                                &&
                                AntecipadoConfig.getInstance().usingCrashlytics()) {
                            Crashlytics.log(Log.WARN, "CloseProtocol", t.getLocalizedMessage());
                        }

                        mHashProtocol = null;
                        mDelegate.onDocumentSent();
                    }
                });
    }

    /**
     * Checks connectivity. When offline, it shows an alert to the user and then returns false.
     */
    public boolean hasNetworkAvailable() {
        if (UtilsHelper.isNetworkAvailable(mActivity)) {
            return true;
        }

        AlertHelper.show(this.mActivity, "Atenção", this.mActivity.getString(R.string.networkMessage));
        return false;
    }

    /**
     * Discards any current document and starts a new one of the given input type, with no NFE key
     * and no invoice data. saveBitmapToFile sets its file name later.
     */
    public void createNewDocument(EnumInputTypes inputType) {
        if (this.mDocument != null) {
            this.mDocument = null;
        }

        this.mDocument = new Document();
        this.mDocument.setType(inputType);
        this.mDocument.setDocumentNFE(null);
        this.mDocument.setCampaign(null);
    }

    /**
     * Entry point for captured camera bytes. The saved image becomes the document's file for the
     * next send.
     */
    public void setDocumentImage(byte[] frame) {
        this.generateBitmapImage(frame);
    }
}
