/*
 * Shows a verified electronic invoice in a modal dialog and lets the user retake the capture or
 * send it. showInvoice is the entry point: the private constructor inflates the layout, binds the
 * views and wires the two buttons. setDocument then stores the document and campaign and fills the
 * text fields, so the views exist before data is written. Each button calls the delegate first and
 * then dismisses the dialog.
 */
package com.ixvalio.antecipadosdk.Features.CameraClient.Electronic;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixvalio.antecipadosdk.Enums.HasSellerIncentiveEnum;
import com.ixvalio.antecipadosdk.Features.CameraClient.Base.ANCameraClientInterface;
import com.ixvalio.antecipadosdk.Model.API.Document;
import com.ixvalio.antecipadosdk.Model.Entity.Campaign;
import com.ixvalio.antecipadosdk.R;

public class ANCameraElectronicController extends Dialog {

    private final ANCameraClientInterface mDelegate;
    private Campaign mCampaign;
    private Document mDocument;
    private TextView invoiceType;
    private TextView invoiceDate;
    private TextView invoiceDocument;
    private TextView invoiceName;
    private TextView invoiceNumber;
    private TextView invoiceValue;
    private Button buttonRetake;
    private Button buttonSend;

    public static void showInvoice(final AppCompatActivity activity, Document document, final ANCameraClientInterface delegate, final Campaign campaign) {

        // setDocument returns the same dialog, so the dialog is filled before show is called.
        ANCameraElectronicController dialog = new ANCameraElectronicController(activity, delegate).setDocument(document, campaign);

        // With cancel disabled, neither back nor an outside touch closes the dialog; only the
        // retake and send buttons do.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setOwnerActivity(activity);
        dialog.show();
    }

    /**
     * Depends on loadView having run in the constructor, because loadData writes straight into the
     * bound text views.
     */
    private ANCameraElectronicController setDocument(Document document, Campaign campaign) {

        mDocument = document;
        mCampaign = campaign;

        loadData();

        return this;
    }

    private ANCameraElectronicController(Context context, final ANCameraClientInterface delegate) {
        super(context, R.style.AntecipadoNoTitleDialog);

        setContentView(R.layout.antecipado_dialog_invoice_electronic);

        this.mDelegate = delegate;

        loadView();
        setupListeners();
    }

    private void setupListeners() {

        buttonRetake.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDelegate.onRetake();
                dismiss();
            }
        });

        buttonSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The campaign's seller-incentive setting picks the send path:
                // ELECTRONIC_INVOICE_ONLY or ALL route the document to showSellerOptions, and any
                // other value sends it directly through onSend.
                if (HasSellerIncentiveEnum.ELECTRONIC_INVOICE_ONLY.equals(mCampaign.getHasSellerIncentive()) ||
                HasSellerIncentiveEnum.ALL.equals(mCampaign.getHasSellerIncentive())){
                    mDelegate.showSellerOptions(mDocument);
                }else{
                    mDelegate.onSend(mDocument);
                }

                dismiss();
            }
        });
    }

    private void loadData() {

        // Without a document, the text views keep whatever the layout defines.
        if (mDocument == null) {
            return;
        }

        // Date, store and amount are read from the document's own campaign data, not from the
        // mCampaign passed alongside it.
        invoiceType.setText(mDocument.getType().getValue());
        invoiceDate.setText(mDocument.getCampaign().getDate());
        invoiceDocument.setText(mDocument.getCampaign().getStoreDocument());
        invoiceName.setText(mDocument.getCampaign().getStoreName());
        invoiceNumber.setText(mDocument.getCampaign().getNumber());
        // The amount is shown unchanged after a currency prefix, so a value of 25.90 appears as R$
        // 25.90.
        final String value = "R$ " + mDocument.getCampaign().getValue();
        invoiceValue.setText(value);
    }

    private void loadView() {
        invoiceType = (TextView) findViewById(R.id.textview_dialog_invoicetype);
        invoiceDate = (TextView) findViewById(R.id.textview_dialog_invoicedate);
        invoiceDocument = (TextView) findViewById(R.id.textview_dialog_invoicedocument);
        invoiceName = (TextView) findViewById(R.id.textview_dialog_invoicename);
        invoiceNumber = (TextView) findViewById(R.id.textview_dialog_invoicenumber);
        invoiceValue = (TextView) findViewById(R.id.textview_dialog_invoicevalue);
        buttonRetake = (Button) findViewById(R.id.button_dialog_electronicretake);
        buttonSend = (Button) findViewById(R.id.button_dialog_electronicsend);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Tratamento para evitar que o usuario consiga clicar fora para fechar a modal
        if (MotionEvent.ACTION_OUTSIDE == event.getAction()) {

            // Returning false leaves outside touches unconsumed; every other event keeps the
            // Dialog's default handling.
            return false;
        } else {

            return super.onTouchEvent(event);
        }
    }
}
