/*
 * Callbacks a camera screen implements so presenters and dialogs can report to it. The base
 * presenter routes permission requests, loaders and messages here. The electronic presenter hands
 * a verified invoice to onDocument, and the invoice dialog calls onRetake, onSend or
 * showSellerOptions.
 */
package com.ixvalio.antecipadosdk.Features.CameraClient.Base;

import com.ixvalio.antecipadosdk.Activity.Camera.ANCameraSourceDelegate;
import com.ixvalio.antecipadosdk.Enums.EnumInputTypes;
import com.ixvalio.antecipadosdk.Model.API.Document;

import org.json.JSONObject;

public interface ANCameraClientInterface extends ANCameraSourceDelegate {

    void onCameraError(Exception exception);

    public boolean canReadBarCode();

    public void onRequestPermissions(String[] permissions);

    public void onRequestDisableBarcodeReader();

    @Override
    public void onCameraStart();

    public void onDocument(EnumInputTypes documentType, JSONObject json, Document document);

    public void onSend(Document document);

    public void onDocumentSent();

    public void showSellerOptions(Document document);

    public void onShowLoader(String title , String message);

    public void onHideLoader();

    public void onMessage(String message);

    public void onResendInvoiceError(String message);

    public void onSendError(String message);

    public void onRetake();

    /**
     * When true, a failed invoice check offers a Fotografar button, which calls
     * onRequestDisableBarcodeReader before restarting the camera.
     */
    public boolean hasInputTypeReceipt();

    public boolean hasInputTypeEletronic();
}
