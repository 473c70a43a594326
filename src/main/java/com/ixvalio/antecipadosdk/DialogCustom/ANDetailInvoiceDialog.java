/*
 * Shows the details of one invoice or receipt in a floating dialog. The constructor inflates the
 * layout and looks up every view once. prepareDialog then stores an InvoiceData in a field, which
 * each private setter reads, so it has to run before any of them. It loads the image and sets the
 * type badge, the status badge, the message and the document details, in that order, and then the
 * send date and the two buttons. The status step writes the explanation into the error box, and
 * setContentInvoice decides whether that box or the details block is visible.
 */
package com.ixvalio.antecipadosdk.DialogCustom;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvalio.androidcommon.helpers.DateHelper;
import com.ixvalio.antecipadosdk.Activity.ANViewImage;
import com.ixvalio.antecipadosdk.Enums.EnumDocumentStatus;
import com.ixvalio.antecipadosdk.Enums.EnumInputTypes;
import com.ixvalio.antecipadosdk.Model.InvoiceData;
import com.ixvalio.antecipadosdk.R;
import com.ixvalio.antecipadosdk.Services.CampaignService;
import com.ixvalio.antecipadosdk.Utils.ANLog;
import com.squareup.picasso.RequestCreator;

import java.text.DecimalFormat;
import java.util.EnumSet;

/**
 * Componente de janela flutuante para exibir nota e recibo.
 */

public class ANDetailInvoiceDialog extends Dialog {

    // region TAG
    private static final String TAG = ANDetailInvoiceDialog.class.getSimpleName();
    // endregion


    // region Properties
    private InvoiceData invoiceData;
    // endregion


    // region Controls
    private ImageView imageviewDetailInvoiceInvoice;
    /**
     * Status badge image chosen by setBadgeStatus; it stays gray when the status is null or not
     * one of the named cases.
     */
    private ImageView imageviewDetailInvoiceBadgeStatus;
    private ImageView imageviewDetailInvoiceBadgeType;
    /**
     * Box shown instead of the details block when the store document is missing; its text is
     * written by setBadgeStatus and setInvoiceErrorMessage.
     */
    private RelativeLayout relativelayoutDetailInvoiceBoxError;
    private TextView textviewDetailInvoiceInvoiceError;
    private LinearLayout linearlayoutDetailInvoiceInvoice;
    private TextView textviewDetailInvoiceStoreDocument;
    private TextView textviewDetailInvoiceStoreName;
    private TextView textviewDetailInvoiceDate;
    private TextView textviewDetailInvoiceNumber;
    private TextView textviewDetailInvoiceValue;
    private TextView textviewDetailInvoiceStatus;
    private LinearLayout linearlayoutDetailInvoiceMessage;
    private TextView textviewDetailInvoiceMessage;
    private TextView textviewDetailInvoiceSend;

    private Button buttonDetailInvoiceView;
    private Button buttonDetailInvoiceClose;

    /**
     * Extra message block, hidden in loadView and made visible only for QUARANTINE status.
     */
    private LinearLayout linearAdditionalMessage;

    // endregion

    // region Construct
    public ANDetailInvoiceDialog(Context context) {
        // setContentView must come before loadView, because findViewById searches the content
        // view; without it every control field would be null.
        super(context, R.style.AntecipadoNoTitleDialog);
        setContentView(R.layout.antecipado_dialog_detailinvoice);

        loadView();
    }
    // endregion

    // region loadView
    private void loadView () {
        imageviewDetailInvoiceInvoice = findViewById(R.id.imageview_detailinvoice_invoice);
        imageviewDetailInvoiceBadgeStatus = findViewById(R.id.imageview_detailinvoice_badgestatus);
        imageviewDetailInvoiceBadgeType = findViewById(R.id.imageview_detailinvoice_badgetype);

        relativelayoutDetailInvoiceBoxError = findViewById(R.id.relativelayout_detailinvoice_boxerror);
        textviewDetailInvoiceInvoiceError = findViewById(R.id.textview_detailinvoice_invoiceerror);

        linearlayoutDetailInvoiceInvoice = findViewById(R.id.linearlayout_detailinvoice_invoice);
        textviewDetailInvoiceStoreDocument = findViewById(R.id.textview_detailinvoice_storedocument);
        textviewDetailInvoiceStoreName = findViewById(R.id.textview_detailinvoice_storename);
        textviewDetailInvoiceDate = findViewById(R.id.textview_detailinvoice_date);
        textviewDetailInvoiceNumber = findViewById(R.id.textview_detailinvoice_number);
        textviewDetailInvoiceValue = findViewById(R.id.textview_detailinvoice_value);
        textviewDetailInvoiceStatus = findViewById(R.id.textview_detailinvoice_status);

        linearlayoutDetailInvoiceMessage = findViewById(R.id.linearlayout_detailinvoice_message);
        textviewDetailInvoiceMessage = findViewById(R.id.textview_detailinvoice_message);

        textviewDetailInvoiceSend = findViewById(R.id.textview_detailinvoice_send);

        buttonDetailInvoiceView = findViewById(R.id.button_detailinvoice_view);
        buttonDetailInvoiceClose = findViewById(R.id.button_detailinvoice_close);
        linearAdditionalMessage = findViewById(R.id.linearlayout_detailinvoice_additional);

        // Hidden by default so that only the QUARANTINE case in setBadgeStatus reveals it.
        linearAdditionalMessage.setVisibility(View.GONE);
    }
    // endregion

    // region prepareData
    public void prepareDialog(final InvoiceData invoiceData) {

        // Kept in a field because the setters below take no argument and read the data from here.
        this.invoiceData = invoiceData;

        setInvoiceImage();

        setBadgeType();

        // Runs before setContentInvoice: this step fills the error box text, and setContentInvoice
        // then decides whether that box is shown.
        setBadgeStatus();

        setMessage();

        setContentInvoice();

        try {
            // The include date is shown with its time; a null or unconvertible value throws and
            // falls back to the fixed "not found" text, with the exception logged.
            String dateConverted = DateHelper.convertStringFromDateTime(invoiceData.getIncludeDate(), "dd/MM/yyyy HH:mm:ss");
            textviewDetailInvoiceSend.setText(dateConverted);
        } catch (Exception e) {
            textviewDetailInvoiceSend.setText("Data não localizada");
            ANLog.createLog(ANLog.LogType.ERROR, TAG, "setContentInvoice()", e);
        }

        buttonDetailInvoiceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the full image viewer with the same data and closes this dialog in the
                // same click.
                ANViewImage.showInvoiceView(getContext(), invoiceData);
                dismiss();
            }
        });

        // Electronic documents (NFE and NFCE) hide the view button; the listener set above is
        // still attached but cannot be reached.
        if (EnumSet.of(EnumInputTypes.NFE, EnumInputTypes.NFCE).contains(invoiceData.getDocumentType())){
            buttonDetailInvoiceView.setVisibility(View.GONE);
        }

        buttonDetailInvoiceClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
    // endregion

    // region setContentInvoice
    private void setContentInvoice() {

        // A null or empty store document means the details can't be shown: the error box replaces
        // the details block and no other field is filled.
        if (invoiceData.getStoreDocument() == null || invoiceData.getStoreDocument().isEmpty()) {
            relativelayoutDetailInvoiceBoxError.setVisibility(View.VISIBLE);
            linearlayoutDetailInvoiceInvoice.setVisibility(View.GONE);
            return;
        }

        textviewDetailInvoiceStoreDocument.setText(invoiceData.getStoreDocument());
        textviewDetailInvoiceStoreName.setText(invoiceData.getStoreName());

        try {
            // Only the date part of the document date is shown; a failure falls back to the same
            // "not found" text as the send date.
            String dateConverted = DateHelper.convertStringFromDate(invoiceData.getDocumentDate(), "dd/MM/yyyy");
            textviewDetailInvoiceDate.setText(dateConverted);
        } catch (Exception e) {
            textviewDetailInvoiceDate.setText("Data não localizada");
            ANLog.createLog(ANLog.LogType.ERROR, TAG, "setContentInvoice()", e);
        }

        textviewDetailInvoiceNumber.setText(invoiceData.getDocumentNumber());

        // The pattern "0.00" always gives two decimals and no thousands grouping, e.g. 1234.5
        // becomes "R$ 1234.50", using the default locale's decimal separator.
        DecimalFormat df = new DecimalFormat("0.00");
        textviewDetailInvoiceValue.setText("R$ " + df.format(invoiceData.getDocumentValue()));

        // Both visibilities are set explicitly, so the details replace the error box even if it
        // was visible before.
        relativelayoutDetailInvoiceBoxError.setVisibility(View.GONE);
        linearlayoutDetailInvoiceInvoice.setVisibility(View.VISIBLE);

    }
    // endregion

    // region setMessage
    private void setMessage() {
        // A null or empty message hides the whole message block rather than showing an empty one.
        if (invoiceData.getDocumentMessage() == null || invoiceData.getDocumentMessage().isEmpty()) {
            linearlayoutDetailInvoiceMessage.setVisibility(View.GONE);
            return;
        }

        textviewDetailInvoiceMessage.setText(invoiceData.getDocumentMessage());
        linearlayoutDetailInvoiceMessage.setVisibility(View.VISIBLE);
    }
    // endregion

    // region setInvoiceImage
    private void setInvoiceImage() {
        // The image is loaded through the Picasso instance returned by
        // CampaignService.getPicassoAuthenticated; the same no-invoice drawable is used while
        // loading and when the load fails.
        Uri uri = CampaignService.getDocumentImageUri(getContext(), invoiceData.getFilename(), true);

        RequestCreator requestCreator = CampaignService.getPicassoAuthenticated(getContext()).load(uri);
        requestCreator.placeholder(R.drawable.antecipado_no_invoice).error(R.drawable.antecipado_no_invoice);
        requestCreator.into(imageviewDetailInvoiceInvoice);
    }
    // endregion

    // region setBadgeType
    private void setBadgeType() {

        // Starts as GONE, so a null type or any type other than RECEIPT, NFE or NFCE leaves no
        // badge.
        int visibility = View.GONE;

        if (invoiceData.getDocumentType() != null) {
            if (invoiceData.getDocumentType() == EnumInputTypes.RECEIPT) {
                imageviewDetailInvoiceBadgeType.setImageDrawable(getContext().getResources().getDrawable(R.drawable.icon_receipt));
                visibility = View.VISIBLE;
            } else if (invoiceData.getDocumentType() == EnumInputTypes.NFE || invoiceData.getDocumentType() == EnumInputTypes.NFCE) {
                imageviewDetailInvoiceBadgeType.setImageDrawable(getContext().getResources().getDrawable(R.drawable.icon_electronic));
                visibility = View.VISIBLE;
            }
        }

        imageviewDetailInvoiceBadgeType.setVisibility(visibility);
    }
    // endregion

    // region setBadgeStatus
    private void setBadgeStatus() {
        // status
        int resourceId = R.drawable.doc_status_gray;

        // With a null status only the gray badge is set; the status label and the error box text
        // are left as they were.
        if (invoiceData.getDocumentStatus() == null) {
            imageviewDetailInvoiceBadgeStatus.setImageResource(resourceId);
            return;
        }

        // Each case picks the badge color, the status label and the error box text. WAITINGPARTNER
        // falls through to VERIFIED and shares its blue badge and text.
        switch (invoiceData.getDocumentStatus()) {
            case INVALID:
                resourceId = R.drawable.doc_status_red;
                textviewDetailInvoiceStatus.setText("Inválida / Rejeitada");
                setInvoiceErrorMessage(invoiceData);
                break;
            case PROCESSING:
                resourceId = R.drawable.doc_status_yellow;
                textviewDetailInvoiceStatus.setText("Em Análise");
                textviewDetailInvoiceInvoiceError.setText(R.string.message_invoice_processing);
                break;
            case QUARANTINE:
                resourceId = R.drawable.doc_status_orange;
                textviewDetailInvoiceStatus.setText("Bloqueada");
                // QUARANTINE uses the same document message that setMessage shows and also reveals
                // the additional message block.
                textviewDetailInvoiceInvoiceError.setText(invoiceData.documentMessage);
                linearAdditionalMessage.setVisibility(View.VISIBLE);
                break;
            case WAITINGPARTNER:
            case VERIFIED:
                resourceId = R.drawable.doc_status_blue;
                textviewDetailInvoiceStatus.setText("Verificada / Transcrita");
                textviewDetailInvoiceInvoiceError.setText(R.string.message_invoice_retry);
                break;
            case PROCESSED:
                resourceId = R.drawable.doc_status_green;
                textviewDetailInvoiceStatus.setText("Processada");
                textviewDetailInvoiceInvoiceError.setText(R.string.message_invoice_retry);
                break;
            // Any other status is treated as not sent: gray badge, and the text comes from
            // setInvoiceErrorMessage.
            default:
                resourceId = R.drawable.doc_status_gray;
                textviewDetailInvoiceStatus.setText("Não Enviada");
                setInvoiceErrorMessage(invoiceData);
                break;
        }

        imageviewDetailInvoiceBadgeStatus.setImageResource(resourceId);

    }
    // endregion

    // region setInvoiceErrorMessage
    private void setInvoiceErrorMessage(InvoiceData invoiceData) {
        // For INVALID, isMustResend chooses between the retry text and the plain invalid text; for
        // any other status, isSending chooses between the sending text and the not-sent text.
        if (invoiceData.getDocumentStatus() == EnumDocumentStatus.INVALID) {
            if (invoiceData.isMustResend()) {
                textviewDetailInvoiceInvoiceError.setText(R.string.message_invoice_invalid_retry);
            } else {
                textviewDetailInvoiceInvoiceError.setText(R.string.message_invoice_invalid);
            }
        } else {
            if (invoiceData.isSending()) {
                textviewDetailInvoiceInvoiceError.setText(R.string.message_invoice_sending);
            } else {
                textviewDetailInvoiceInvoiceError.setText(R.string.message_invoice_no_send);
            }
        }
    }
    // endregion

}
