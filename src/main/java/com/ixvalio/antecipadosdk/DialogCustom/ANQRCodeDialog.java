/*
 * Shows the current account's data as a QR code in a floating dialog. The constructor inflates the
 * layout, wires the close button and at once calls prepareQRCode. That method joins the user's
 * fields with "|", encrypts the text with EncryptionDefault.AES and hands it to an
 * ANQRCodeManager, which reports back through onPostGenerator with the bitmap. The progress bar is
 * visible while generation runs and is hidden by the callback or by any failure, and onStop
 * cancels a manager that was started.
 */
package com.ixvalio.antecipadosdk.DialogCustom;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.ixvalio.androidcommon.helpers.DateHelper;
import com.ixvalio.antecipadosdk.Interfaces.QRCodeHandler;
import com.ixvalio.antecipadosdk.Manager.ANQRCodeManager;
import com.ixvalio.antecipadosdk.Model.User;
import com.ixvalio.antecipadosdk.R;
import com.ixvalio.antecipadosdk.Utils.ANLog;
import com.ixvalio.antecipadosdk.Utils.EncryptionDefault;

/**
 * Componente de janela flutuante para exibir QR Code.
 */

public class ANQRCodeDialog extends Dialog implements QRCodeHandler {

    private static final String TAG = ANQRCodeDialog.class.getSimpleName();

    private Button buttonDialogClose;
    private ImageView imageviewDialogQrcode;
    private ProgressBar progressbarDialogProgress;

    /**
     * The running generator, kept so onStop can cancel it; it stays null when prepareQRCode fails
     * before generation starts.
     */
    private ANQRCodeManager manager;

    @Override
    protected void onStop() {
        // The null check covers a dialog whose data preparation threw, so no manager was ever
        // created.
        if (manager != null) {
            manager.cancel(true);
        }

        super.onStop();
    }

    public ANQRCodeDialog(Context context) {
        super(context, R.style.AntecipadoNoTitleDialog);
        setContentView(R.layout.antecipado_dialog_qrcode);

        loadView();

        buttonDialogClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Called from the constructor, so generation starts as soon as the dialog is built, before
        // show() is called.
        prepareQRCode();
    }

    private void loadView() {
        imageviewDialogQrcode = findViewById(R.id.imageview_dialog_qrcode);
        progressbarDialogProgress = findViewById(R.id.progressbar_dialog_progress);
        buttonDialogClose = findViewById(R.id.button_dialog_close);
    }

    // region generatedQRCode
    private void generatedQRCode(String content) {

        manager = new ANQRCodeManager(content, this);
        manager.execute();

        // The loader is shown once generation has been started; onPostGenerator or the catch block
        // hides it again.
        showLoader();

    }
    // endregion

    // region prepareQRCode
    private void prepareQRCode() {
        try {
            User u = User.getAccount();

            // The fields are joined in a fixed order with "|" between them; string concatenation
            // turns any null field into the text "null", and the updated date is formatted with
            // date and time.
            String content = u.getName() + "|"
                    + u.getDocument() + "|"
                    + u.getSituation() + "|"
                    + u.getOtherDocument() + "|"
                    + u.getDateOfBirth() + "|"
                    + u.getMaritalStatus() + "|"
                    + u.getGender() + "|"
                    + u.getCep() + "|"
                    + u.getAddress() + "|"
                    + u.getNumber() + "|"
                    + u.getComplement() + "|"
                    + u.getNeighborhood() + "|"
                    + u.getCity() + "|"
                    + u.getState() + "|"
                    + u.getPhoneNumber() + "|"
                    + u.getEmail() + "|"
                    + DateHelper.convertStringFromDate(u.getUpdated(), "yyyy-MM-dd HH:mm:ss") + "|"
                    + u.getOccupation();

            // The joined text is encrypted from its bytes in the platform default charset, and the
            // encrypted string becomes the QR content.
            content = EncryptionDefault.AES(content.getBytes());

            generatedQRCode(content);
        } catch (Exception e) {
            // Any exception, such as no account or a failed date conversion, is logged; the image
            // is cleared and the loader hidden, and no manager is created.
            ANLog.createLog(ANLog.LogType.ERROR, TAG, "prepareQRCode()", e);

            imageviewDialogQrcode.setImageBitmap(null);
            hideLoader();
        }
    }
    // endregion

    @Override
    public void onPostGenerator(Bitmap qrBitmap) {

        hideLoader();

        // A null bitmap from the generator clears the image instead of keeping an earlier one.
        if (qrBitmap != null) {
            imageviewDialogQrcode.setImageBitmap(qrBitmap);
        } else {
            imageviewDialogQrcode.setImageBitmap(null);
        }
    }

    // region showLoader / hideLoader
    private void showLoader() {
        progressbarDialogProgress.setVisibility(View.VISIBLE);
    }

    private void hideLoader() {
        progressbarDialogProgress.setVisibility(View.GONE);
    }
    // endregion

}
