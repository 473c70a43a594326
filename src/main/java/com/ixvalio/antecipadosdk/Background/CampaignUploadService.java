/*
 * Uploads a batch of invoice documents for one campaign, one multipart request at a time, and
 * reports each stage through broadcasts. onHandleIntent marks each document's stored InvoiceData
 * and UploadInvoice as pending and queues the Document in mDocuments. createTask then turns that
 * queue into mUploadRequest through prepareDocuments. runTask takes one request, sends it
 * synchronously, updates the stored records from the result, broadcasts completion or error, and
 * calls itself until the queue is empty. At that point it posts a final notification, and
 * broadcastFinalize releases the wake lock. Upload progress arrives through the
 * ProgressRequestBody listener callbacks and is throttled before it is broadcast.
 */
package com.ixvalio.antecipadosdk.Background;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.ixvalio.antecipadosdk.Enums.EnumDocumentStatus;
import com.ixvalio.antecipadosdk.Enums.EnumUploadType;
import com.ixvalio.antecipadosdk.Listener.ProgressRequestBody;
import com.ixvalio.antecipadosdk.Model.API.BaseAPI.ResponseError;
import com.ixvalio.antecipadosdk.Model.API.CampaignAPI.DocumentMultipartRequestBody;
import com.ixvalio.antecipadosdk.Model.API.CampaignAPI.DocumentUploadRequest;
import com.ixvalio.antecipadosdk.Model.API.CampaignAPI.DocumentUploadResponse;
import com.ixvalio.antecipadosdk.Model.API.Document;
import com.ixvalio.antecipadosdk.Model.API.InvoiceDataUpload;
import com.ixvalio.antecipadosdk.Model.InvoiceData;
import com.ixvalio.antecipadosdk.Model.UploadInvoice;
import com.ixvalio.antecipadosdk.Notification.ANNotificationManager;
import com.ixvalio.antecipadosdk.R;
import com.ixvalio.antecipadosdk.Services.CampaignService;
import com.ixvalio.antecipadosdk.Utils.ANLog;
import com.ixvalio.antecipadosdk.Utils.BitmapHelper;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CampaignUploadService extends IntentService implements ProgressRequestBody.ProgressListener {

    private static final String TAG = CampaignUploadService.class.getSimpleName();
    /**
     * Intent extra key that holds the DocumentUploadRequest parcelable read in onHandleIntent.
     */
    public static final String DOCUMENT_UPLOAD = "com.ixvalio.antecipadosdk.background.CampaignUploadService.DOCUMENT_UPLOAD";
    /**
     * Notification id for the end-of-batch notice. It is kept apart from the per-document
     * foreground ids, which are the upload ids.
     */
    private static final int UPLOAD_NOTIFICATION_ID_DONE = 1235;

    /** Argumentos usados nos broadcast */
    public static final String UPLOAD_ID = "id";
    public static final String PROGRESS = "progress";
    public static final String STATUS = "status";
    public static final String ERROR_EXCEPTION = "errorException";
    public static final String SERVER_RESPONSE_CODE = "serverResponseCode";
    public static final String SERVER_RESPONSE_MESSAGE = "serverResponseMessage";

    /** Events de broadcast*/
    public static final int STATUS_INSERTED = 0;
    /**
     * These values, together with STATUS_INSERTED, are sent in the STATUS extra, and
     * UploadServiceBroadcastReceiver switches on them.
     */
    public static final int STATUS_IN_PROGRESS = 1;
    public static final int STATUS_COMPLETED = 2;
    public static final int STATUS_ERROR = 3;

    private static final String BROADCAST_ACTION_SUFFIX = ".campaignuploadservice.broadcast.status";
    /**
     * The byte-count keys are private, so the receiver in this package reads only the PROGRESS
     * percentage.
     */
    private static final String PROGRESS_UPLOADED_BYTES = "progressUploadedBytes";
    private static final String PROGRESS_TOTAL_BYTES = "progressTotalBytes";

    private ANNotificationManager notification;
    private PowerManager.WakeLock wakeLock;

    /**
     * Time in milliseconds of the last progress broadcast. It is reset to 0 for each batch, so the
     * first progress event of a batch always passes the throttle.
     */
    private long lastProgressNotificationTime;

    /**
     * Documents accepted by onHandleIntent that wait for prepareDocuments, which drains the queue.
     */
    private Queue<Document> mDocuments;
    /**
     * Built requests, each tagged with its UploadInvoice id. runTask polls one request per call.
     */
    private Queue<DocumentMultipartRequestBody> mUploadRequest;

    private static final String NAMESPACE = "com.ixvalio.antecipadosdk";

    public CampaignUploadService() {
        super("CampaignUploadService");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        notification = new ANNotificationManager(getApplicationContext());
        // A partial wake lock keeps the CPU running while uploads proceed. It is acquired per
        // batch in onHandleIntent and released in broadcastFinalize.
        wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
        mDocuments = new LinkedList<>();

    }

    /**
     * Action shared by every broadcast and by the receiver's filter, formed as NAMESPACE plus the
     * suffix.
     */
    static String getActionBroadcast() {
        return NAMESPACE + BROADCAST_ACTION_SUFFIX;
    }

    @SuppressLint("WakelockTimeout")
    @Override
    protected void onHandleIntent(Intent intent) {
        if(intent != null){

            DocumentUploadRequest documents = intent.getParcelableExtra(DOCUMENT_UPLOAD);
            for (Document doc : documents.getDocuments()) {

                // The InvoiceData is found by the document's file name and is marked offline and
                // sending before any request exists. The stored state shows it as in transit until
                // the result handling or broadcastError resets these flags.
                InvoiceData invoiceData = InvoiceData.getInvoiceDataFromFilename(doc.getFile());
                invoiceData.setOnline(false);
                invoiceData.setSending(true);
                invoiceData.setUploading(true);
                invoiceData.save();

                // An existing UploadInvoice is reused; otherwise a new one is bound to this
                // campaign. Either way it is reset to UPLOAD_NONE with a fresh creation time and
                // no finish value, so a resend starts over.
                UploadInvoice uploadInvoice = UploadInvoice.getUploadFromInvoice(invoiceData);
                if(uploadInvoice == null){
                    uploadInvoice = new UploadInvoice();
                    // The campaign string must be numeric, because parseInt throws
                    // NumberFormatException otherwise.
                    uploadInvoice.setCampaignID(Integer.parseInt(documents.getCampaign()));
                    uploadInvoice.setInvoiceData(invoiceData);
                }

                uploadInvoice.setTypeUpload(EnumUploadType.UPLOAD_NONE);
                uploadInvoice.setAtCreated(Calendar.getInstance().getTime());
                uploadInvoice.setFinished(null);
                uploadInvoice.save();

                // The broadcast carries the database id of the saved UploadInvoice, which is the
                // same id prepareDocuments later attaches to the request.
                broadcastInserted(uploadInvoice.getId());

                mDocuments.add(doc);
            }

            if(!mDocuments.isEmpty()) {

                lastProgressNotificationTime = 0;
                // The acquire is timed, so the lock lapses after ten minutes even if
                // broadcastFinalize never runs. For that reason broadcastFinalize checks isHeld
                // before releasing.
                wakeLock.acquire(10 * 60 * 1000L /*10 minutes*/);

                createTask(documents.getOwnerKey(), documents.getCampaign());
            }
        }
    }

    private void createTask(String ownerKey, String campaignID) {
        // prepareDocuments drains mDocuments, so after this call mDocuments is empty and all
        // pending work lives in mUploadRequest.
        mUploadRequest = prepareDocuments(new LinkedList<DocumentMultipartRequestBody>(), ownerKey, campaignID);

        if(!mUploadRequest.isEmpty()){
            runTask();
        }else{

            // The id -1 makes broadcastError skip the database updates and only send the
            // broadcast.
            broadcastError(-1L, "Nenhum documento para envio");
        }
    }

    private void runTask() {
        // Each call handles one request. Every callback branch calls runTask again, so the queue
        // drains through recursion, one level per document, and ends in the else branch.
        final DocumentMultipartRequestBody doc = mUploadRequest.poll();
        if(doc != null) {

            // The foreground notification uses the upload id cast to int as its notification id.
            createNotification(doc.getIdDocument());

            final Call<List<DocumentUploadResponse>> call = CampaignService.getDocumentApi(this, null).sendDocuments(doc.getDocumentMultipartRequestBody());
            Callback<List<DocumentUploadResponse>> callback = new Callback<List<DocumentUploadResponse>>() {
                @Override
                public void onResponse(Call<List<DocumentUploadResponse>> call, Response<List<DocumentUploadResponse>> response) {
                    if (!response.isSuccessful()) {
                        ANLog.createLog(ANLog.LogType.ERROR, TAG, "SEND::ERROR");

                        // The default message comes from resources. It is replaced by the server's
                        // message when the error body parses and has a non-empty message; parse
                        // failures are only logged.
                        String mensagemError = CampaignUploadService.this.getString(R.string.SERVICE_ERROR);
                        try {
                            ResponseError responseError = ResponseError.getErrorBodyFromResponse(response);
                            if (responseError != null && !responseError.getMessage().isEmpty())
                                mensagemError = responseError.getMessage();

                        } catch (Exception e) {
                            ANLog.createLog(ANLog.LogType.ERROR, TAG, "SEND::ERROR", e);
                        } finally {

                            // In the finally block the failure is recorded and the next document
                            // still starts, whether or not parsing threw.
                            broadcastError(doc.getIdDocument(), mensagemError);
                            runTask();
                        }
                    } else {

                        try {
                            // Only the first element of the response list is read, because each
                            // request carries a single documents[0] entry. Its status code maps to
                            // an EnumDocumentStatus, and its id is stored as the document id.
                            UploadInvoice uploadInvoice = UploadInvoice.getFromID(doc.getIdDocument());
                            InvoiceData invoiceData = uploadInvoice.getInvoiceData();
                            if (invoiceData != null && !response.body().isEmpty()) {
                                invoiceData.setDocumentStatus(EnumDocumentStatus.fromStatusCode(response.body().get(0).getStatus()));
                                invoiceData.setDocumentId(response.body().get(0).getId());
                                invoiceData.setOnline(true);
                                invoiceData.setSending(false);
                                invoiceData.save();
                            }

                        } catch (Exception e) {
                            ANLog.createLog(ANLog.LogType.ERROR, TAG, "SEND::Exception", e);
                        } finally {

                            // Completion is broadcast, and the UploadInvoice is marked completed,
                            // even when the update above threw, since the exception is only
                            // logged.
                            broadcastCompleted(doc.getIdDocument(), response.code(), "Nota enviada");
                            runTask();
                        }
                    }
                }

                @Override
                public void onFailure(Call<List<DocumentUploadResponse>> call, Throwable t) {
                    // Network-level failures, including the IOException from execute below, are
                    // broadcast with the network error string.
                    ANLog.createLog(ANLog.LogType.ERROR, TAG, "SEND::ERROR", t.getCause());

                    String mensagemError = CampaignUploadService.this.getString(R.string.NETWORK_ERROR);
                    broadcastError(doc.getIdDocument(), mensagemError);
                    runTask();
                }
            };
            // The request runs on the service's own thread, so onHandleIntent returns only when the
            // batch is sent: the IntentService does not stop itself while uploads continue.
            try {
                callback.onResponse(call, call.execute());
            } catch (IOException e) {
                callback.onFailure(call, e);
            }
        } else {
            // With the queue empty, the service leaves foreground, posts the completion notice and
            // releases the lock.
            updateNotificationCompleted();
            broadcastFinalize();
        }
    }

    private void broadcastInserted(long uploadID) {
        Intent intent = new Intent(getActionBroadcast());
        intent.putExtra(UPLOAD_ID, uploadID);
        intent.putExtra(STATUS, STATUS_INSERTED);
        sendBroadcast(intent);
    }

    private void broadcastProgress(final long uploadID, final long uploadedBytes, final long totalBytes) {

        long currentTime = System.currentTimeMillis();
        // 1000f/6f is 166.67, which the cast turns into 166 ms, so about six progress events per
        // second get through at most. For example, with last = 10000, a call at 10100 is dropped
        // and one at 10166 passes.
        final long nextProgressTime = lastProgressNotificationTime + (long) (1000.0f / 6.0f);
        if (currentTime < nextProgressTime) {
            return;
        }

        lastProgressNotificationTime = currentTime;

        updateNotificationProgress(uploadID, (int) uploadedBytes, (int) totalBytes);

        Intent intent = new Intent(getActionBroadcast());
        intent.putExtra(UPLOAD_ID, uploadID);
        intent.putExtra(STATUS, STATUS_IN_PROGRESS);
        // The percentage uses integer division after multiplying by 100: 512 of 2048 bytes gives
        // 51200 / 2048 = 25.
        intent.putExtra(PROGRESS, (int) (100 * uploadedBytes / totalBytes));
        intent.putExtra(PROGRESS_UPLOADED_BYTES, uploadedBytes);
        intent.putExtra(PROGRESS_TOTAL_BYTES, totalBytes);
        sendBroadcast(intent);

    }

    private void broadcastCompleted(long uploadID, int serverResponseCode, String serverResponseMessage) {

        // A null message becomes an empty string, so the receiver's getStringExtra returns a
        // string here.
        if (serverResponseMessage == null) {
            serverResponseMessage = "";
        }

        // Non-positive ids, such as the -1 used when no UploadInvoice was found, skip the database
        // update but are still broadcast.
        if(uploadID > 0) {
            UploadInvoice uploadInvoice = UploadInvoice.getFromID(uploadID);
            if (uploadInvoice != null)
                uploadInvoice.setCompleted();
        }

        Intent intent = new Intent(getActionBroadcast());
        intent.putExtra(UPLOAD_ID, uploadID);
        intent.putExtra(STATUS, STATUS_COMPLETED);
        intent.putExtra(SERVER_RESPONSE_CODE, serverResponseCode);
        intent.putExtra(SERVER_RESPONSE_MESSAGE, serverResponseMessage);
        sendBroadcast(intent);
    }

    /**
     * Records the failure on the UploadInvoice (message and UPLOAD_FAIL) and clears the sending
     * and online flags on its InvoiceData, then broadcasts. Ids of zero or below only broadcast.
     */
    private void broadcastError(long uploadID, String exception) {

        if(uploadID > 0) {

            UploadInvoice uploadInvoice = UploadInvoice.getFromID(uploadID);
            if(uploadInvoice != null){

                uploadInvoice.setMessage(exception);
                uploadInvoice.setTypeUpload(EnumUploadType.UPLOAD_FAIL);

                InvoiceData invoiceData = uploadInvoice.getInvoiceData();
                if(invoiceData != null){
                    invoiceData.setSending(false);
                    invoiceData.setOnline(false);
                    invoiceData.save();
                }

                uploadInvoice.save();
            }
        }

        Intent intent = new Intent(getActionBroadcast());
        intent.setAction(getActionBroadcast());
        intent.putExtra(UPLOAD_ID, uploadID);
        intent.putExtra(STATUS, STATUS_ERROR);
        intent.putExtra(ERROR_EXCEPTION, exception);
        sendBroadcast(intent);
    }

    private void broadcastFinalize() {
        // Runs once the queue is exhausted; releases the lock acquired in onHandleIntent.
        // The lock may have timed out already, and releasing it again would throw.
        if (wakeLock.isHeld())
            wakeLock.release();
        // Clearing both queues leaves the service ready for the next intent, and createTask
        // rebuilds mUploadRequest then.
        mDocuments.clear();
        mUploadRequest = null;
    }

    private void createNotification(long documentID) {
        // startForeground is called again on each throttled progress tick with the same id, which
        // updates the notification in place.
        startForeground((int) documentID, notification.createNotificationProgress("Enviando notas..."));
    }

    private void updateNotificationProgress(long documentID, int uploadedBytes, int totalBytes) {
        startForeground((int) documentID, notification.updateNotificationProgress(uploadedBytes, totalBytes));
    }

    private void updateNotificationCompleted() {
        // Passing false keeps the last progress notification visible after the service leaves
        // foreground.
        stopForeground(false);
        notification.completedNotificationProgress(UPLOAD_NOTIFICATION_ID_DONE, "Processo de envio finalizado");
    }

    /**
     * Builds one multipart request per queued Document by recursion, polling mDocuments until it
     * is empty and returning the accumulated list in queue order. Each request carries campaign,
     * ownerKey, the file part and a single documents[0] entry.
     */
    private Queue<DocumentMultipartRequestBody> prepareDocuments(LinkedList<DocumentMultipartRequestBody> documentsRequest, String ownerKey, String campaignID) {
        Document doc = mDocuments.poll();
        if (doc == null)
            return documentsRequest;

        InvoiceData invoiceData = InvoiceData.getInvoiceDataFromFilename(doc.getFile());

        // The id stays -1 when the InvoiceData or its UploadInvoice is missing. That -1 then flows
        // into the broadcasts, which skip database updates for it.
        long uploadID = -1L;
        if(invoiceData != null){
            UploadInvoice uploadInvoice = UploadInvoice.getUploadFromInvoice(invoiceData);
            if(uploadInvoice != null)
                uploadID = uploadInvoice.getId();
        }

        Map<String, RequestBody> fields = new HashMap<>();
        fields.put("campaign", RequestBody.create(MultipartBody.FORM, campaignID));
        fields.put("ownerKey", RequestBody.create(MultipartBody.FORM, ownerKey));

        File documentFile = BitmapHelper.getFullPath(doc.getFile());
        // The file part is a ProgressRequestBody with this service as listener, so bytes written
        // are reported to onProgressUpdate tagged with uploadID.
        fields.put("file[]", new ProgressRequestBody("image/*", documentFile, uploadID, this));
        // The index is always 0 because each request holds exactly one document, and the file name
        // is sent next to the file part.
        fields.put("documents[0][arquivo]", RequestBody.create(MultipartBody.FORM, doc.getFile()));
        fields.put("documents[0][tipo]", RequestBody.create(MultipartBody.FORM, doc.getType().getValue()));

        // Optional fields are added only when non-null, so missing values are left out of the form
        // instead of being sent empty.
        if (doc.getDocumentNFE() != null)
            fields.put("documents[0][nfeChave]", RequestBody.create(MultipartBody.FORM, doc.getDocumentNFE()));

        InvoiceDataUpload data = doc.getCampaign();
        if (data != null) {
            if (data.getDate() != null)
                fields.put("documents[0][dados][dataNota]", RequestBody.create(MultipartBody.FORM, data.getDate()));

            if (data.getNumber() != null)
                fields.put("documents[0][dados][numero]", RequestBody.create(MultipartBody.FORM, data.getNumber()));

            if (data.getValue() != null)
                fields.put("documents[0][dados][valor]", RequestBody.create(MultipartBody.FORM, data.getValue()));

            if (data.getStoreDocument() != null)
                fields.put("documents[0][dados][emitenteCnpj]", RequestBody.create(MultipartBody.FORM, data.getStoreDocument()));

            if (data.getStoreName() != null)
                fields.put("documents[0][dados][emitenteRazaoSocial]", RequestBody.create(MultipartBody.FORM, data.getStoreName()));
        }

        documentsRequest.add(new DocumentMultipartRequestBody(fields, uploadID));
        return prepareDocuments(documentsRequest, ownerKey, campaignID);
    }

    @Override
    public void onProgressUpdate(long idDocument, long uploadedBytes, long totalBytes) {

        broadcastProgress(idDocument, uploadedBytes, totalBytes);
    }

    @Override
    public void onProgressError(long idDocument) {

    }

    @Override
    public void onProgressFinish(long idDocument) {

    }

    private class MyCallback<T> implements retrofit2.Callback<T> {
        @Override
        public void onResponse(retrofit2.Call<T> call, retrofit2.Response<T> response) {

        }

        @Override
        public void onFailure(retrofit2.Call<T> call, Throwable t) {

        }
    }
}
