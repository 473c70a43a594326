/*
 * Shows one invoice image in a zoomable view, opened through showInvoiceView with the InvoiceData
 * in the intent extras. setupView reads that data, and onCreate calls loadImage. loadImage decodes
 * a local file when the document status is OTHER; otherwise it loads the image from
 * CampaignService's URI through an authenticated Picasso instance. A loader covers each load and
 * is hidden in every branch that shows it. The data is also saved under "INVOICE_DATA" in the
 * instance state.
 */
package com.ixvalio.antecipadosdk.Activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.animation.AnimationUtils;

import com.ixvalio.antecipadosdk.Enums.EnumDocumentStatus;
import com.ixvalio.antecipadosdk.Enums.EnumInputTypes;
import com.ixvalio.antecipadosdk.Model.InvoiceData;
import com.ixvalio.antecipadosdk.R;
import com.ixvalio.antecipadosdk.Services.CampaignService;
import com.ixvalio.antecipadosdk.UI.TouchImageView;
import com.ixvalio.antecipadosdk.Utils.ANLog;
import com.ixvalio.antecipadosdk.Utils.BitmapHelper;
import com.squareup.picasso.Callback;
import com.squareup.picasso.RequestCreator;

import java.util.EnumSet;

/**
 * Activity de visualização da imagem
 */
public class ANViewImage extends ANMasterActivity {

    /**
     * Dados do Documento
     */
    private InvoiceData invoiceData;

    /**
     * Views
     */
    private TouchImageView imageviewView;

    /**
     * Exibe a tela de visualização da imagem da Invoice
     *
     * @param context
     * @param invoiceData
     */
    public static void showInvoiceView(Context context, InvoiceData invoiceData) {

        Intent intent = new Intent(context, ANViewImage.class);
        // The key must match the one setupView reads.
        intent.putExtra(InvoiceData.STR_INVOICE_INFO, invoiceData);

        context.startActivity(intent);

    }

    @Override
    public void setupView() {

        setContentView(R.layout.antecipado_activity_view);

        Intent intent = getIntent();
        // Setting the class loader lets the extras unmarshal the InvoiceData parcelable.
        intent.setExtrasClassLoader(InvoiceData.class.getClassLoader());
        invoiceData = intent.getParcelableExtra(InvoiceData.STR_INVOICE_INFO);

        imageviewView = findViewById(R.id.imageview_view);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        imageviewView.setMaxZoom(4f);

        setTitle("Visualizar");

        loadImage();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so the data survives recreation; onRestoreInstanceState runs after onCreate, so
        // restoring it does not reload the image already loaded from the intent.
        outState.putParcelable("INVOICE_DATA", invoiceData);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        invoiceData = savedInstanceState.getParcelable("INVOICE_DATA");
    }

    /**
     * Carrega a imagem da invoice
     */
    private void loadImage() {

        // Without a filename, or without network for a server image, only the placeholder is
        // shown. A local file (OTHER) needs no network.
        if (!((invoiceData.getDocumentStatus() == EnumDocumentStatus.OTHER || isNetworkValid()) && invoiceData.getFilename() != null)) {

            imageviewView.setImageResource(R.drawable.antecipado_no_invoice);
            return;

        }

        // Both branches below hide this loader: the local one directly, the remote one in either
        // Picasso callback.
        showLoader("Carregando imagem...");

        if (invoiceData.getDocumentStatus() == EnumDocumentStatus.OTHER) {

            /**
             * Carrega a imagem a partir do arquivo local
             */
            try {

                // A null bitmap, like an exception, falls back to the no-invoice drawable.
                Bitmap bitmap = BitmapHelper.openImageBitmap(invoiceData.getFilename());
                if (bitmap != null) {
                    imageviewView.setImageBitmap(bitmap);
                }
                else {
                    imageviewView.setImageResource(R.drawable.antecipado_no_invoice);
                }

            }
            catch (Exception ex) {
                ANLog.createLog(ANLog.LogType.ERROR, TAG, "openImageBitmap", ex);
                imageviewView.setImageResource(R.drawable.antecipado_no_invoice);
            }

            hideLoader();

            return;

        }

        // Only documents whose status is not OTHER reach here, and the earlier check has already
        // required network for them.
        final Uri uri = CampaignService.getDocumentImageUri(getApplicationContext(), invoiceData.getFilename(), false);

        // The server image is loaded through the authenticated Picasso instance.
        RequestCreator creator = CampaignService.getPicassoAuthenticated(getApplicationContext())
                .load(uri);

        /**
         * Define as imagens de progresso e de erro
         */
        creator.placeholder(R.drawable.antecipado_no_invoice)
                .error(R.drawable.antecipado_no_invoice);

        creator.into(imageviewView, new Callback() {
            @Override
            public void onSuccess() {

                hideLoader();

                imageviewView.startAnimation(AnimationUtils.loadAnimation(ANViewImage.this, R.anim.antecipado_slide_down));

                /**
                 * Para NFE/NFCE imagem não se encontra disponível para exibição
                 */
                if (EnumSet.of(EnumInputTypes.NFE, EnumInputTypes.NFCE).contains(invoiceData.getDocumentType())) {
                    showToastLong("Imagem de Notas Eletrônicas não disponível.");
                    return;
                }

            }

            @Override
            public void onError(Exception ex) {

                hideLoader();
                ANLog.createLog(ANLog.LogType.ERROR, TAG, "loadImage()", ex.getCause());

                // On failure the user sees the service error, and the placeholder is set again.
                showErrorService();
                imageviewView.setImageResource(R.drawable.antecipado_no_invoice);

            }
        });

    }

}
