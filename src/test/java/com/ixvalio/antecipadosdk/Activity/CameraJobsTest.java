/*
 * Drives the camera screen reached from the invoice list of the coupons campaign under
 * Robolectric, with DeviceCamera as the phone's camera: barcodes arrive as preview frames and
 * photos as the JPEG bytes the test sets. Each test starts from a fresh login and an open invoice
 * list, goes through the camera, its dialogs and the follow-up screens, and then checks what the
 * list shows, the stored InvoiceData rows and the coupon count. The list activity opened in setup
 * stays alive while the camera runs, so its totals can be read before and after sending.
 */
package com.ixvalio.antecipadosdk.Activity;

import static com.ixvalio.antecipadosdk.Activity.InvoiceJourney.click;
import static com.ixvalio.antecipadosdk.Activity.InvoiceJourney.texts;
import static com.ixvalio.antecipadosdk.Activity.InvoiceJourney.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.ixvalio.antecipado.AppTestRunner;
import com.ixvalio.antecipado.Screens;
import com.ixvalio.antecipadosdk.Activity.Camera.ANMultCameraActivity;
import com.ixvalio.antecipadosdk.Enums.EnumDocumentStatus;
import com.ixvalio.antecipadosdk.Enums.EnumInputTypes;
import com.ixvalio.antecipadosdk.Model.InvoiceData;
import com.ixvalio.antecipadosdk.R;
import com.ixvalio.antecipadosdk.Utils.BitmapHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;

/** J17–J19: sending invoices with the camera: a receipt photo, a scanned NF-e / NFC-e, the seller. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = DeviceCamera.class)
public class CameraJobsTest {

    /**
     * Kept because the coupon check opens the campaign detail again from this home screen after
     * the scans.
     */
    private Activity home;
    private ANListInvoicesActivity list;

    /**
     * Runs before every test, so each one starts on a newly opened invoice list of the coupons
     * campaign.
     */
    @Before
    public void openMyInvoices() {
        home = InvoiceJourney.loginAsMaria();
        list = InvoiceJourney.openInvoices(home, InvoiceJourney.COUPONS);
    }

    /**
     * Throws ClassCastException if the id belongs to a view that is not a TextView.
     */
    private String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void scannedElectronicInvoicesAreSentListedAndCountTowardCoupons() {
        // Baseline taken from the first word of the label, e.g. "3 notas processadas" gives 3, so
        // the later check does not depend on how many invoices were stored before.
        int processed = Integer.parseInt(text(list, R.id.textview_listinvoices_processed).split(" ")[0]);
        // substring(3) drops the "R$ " prefix, e.g. "R$ 120.50" gives 120.50; the list writes a
        // dot decimal separator, which parseDouble accepts.
        double value = Double.parseDouble(text(list, R.id.textview_listinvoices_processed_value).substring(3));
        ANMultCameraActivity camera = InvoiceJourney.openCamera(list);

        // A plain 13-digit CODE_128 is not an access key, so it is refused with a toast.
        DeviceCamera.scan("7891000100103", BarcodeFormat.CODE_128);
        assertEquals("Código inválido", ShadowToast.getTextOfLatestToast());
        // A QR code without an access key is refused as well.
        int toasts = ShadowToast.shownToastCount();
        DeviceCamera.scan("https://www.example.com/promocao?id=123", BarcodeFormat.QR_CODE);
        // The toast count is compared because the latest toast text alone could still be the one
        // from the first refusal.
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals("Código inválido", ShadowToast.getTextOfLatestToast());

        DeviceCamera.scan(InvoiceJourney.NFE, BarcodeFormat.CODE_128);
        // The confirmation dialog is found by its "Ler novamente" button and must show the type,
        // store, tax id, date, number and value of the scanned key.
        assertTrue(texts(waitForDialog("Ler novamente").getWindow().getDecorView()).containsAll(java.util.Arrays.asList(
                "nfe", "Supermercado Boa Compra Ltda", "12.345.678/0001-95", "14/11/2026", "4521", "R$ 154,90")));
        click(waitForDialog("Ler novamente"), "Enviar");
        // "Enviar mais notas" goes back to the camera so a second code can be scanned in the same
        // session.
        click(waitForDialog("Nota enviada com sucesso"), "Enviar mais notas");
        InvoiceJourney.sendScanned(InvoiceJourney.NFCE_QR, BarcodeFormat.QR_CODE);
        InvoiceJourney.finishSending(list, camera);

        // Two invoices were added, e.g. a baseline of 3 becomes "5 notas processadas".
        assertEquals((processed + 2) + " notas processadas", text(list, R.id.textview_listinvoices_processed));
        // Expected total is the baseline plus both scanned values in the list's dot format, e.g. 0
        // + 154.90 + 62.35 gives "R$ 217.25".
        String total = String.format(java.util.Locale.US, "R$ %.2f", value + 154.90 + 62.35);
        assertEquals(total, text(list, R.id.textview_listinvoices_processed_value));
        // The tiles use a dot separator, while the confirmation dialog shows the comma form "R$
        // 154,90".
        assertTrue(texts(list.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("R$ 154.90", "R$ 62.35")));

        // Processed invoices count toward the coupons: one per R$ 50,00.
        ANCampaignDetailActivity detail = InvoiceJourney.openCampaign(home, InvoiceJourney.COUPONS);
        detail.findViewById(R.id.button_campaigndetail_coupons).performClick();
        Activity coupons = Screens.next();
        // The amount is only read once the progress bar is hidden, that is, once the count has
        // loaded.
        Screens.waitFor(() -> !coupons.findViewById(R.id.progressbar_amount).isShown());
        // One coupon per whole R$ 50: the cast truncates, e.g. 217.25 / 50 = 4.345 gives "4".
        assertEquals(String.valueOf((int) ((value + 154.90 + 62.35) / 50)), text(coupons, R.id.textview_amount));
    }

    @Test
    public void aPhotoSavedUnderAGivenNameIsWrittenAndReadBackFromItsFileUri() throws IOException {
        File saved = BitmapHelper.save(InvoiceJourney.receiptJpeg("CUPOM FISCAL R$ 9,90"), "nota_salva");
        // A non-empty file shows that the JPEG bytes were written under the given name.
        assertTrue(saved.length() > 0);
        assertNotNull(BitmapHelper.openImageBitmapThumbFromUri(Uri.fromFile(saved)));
    }

    @Test
    public void failedCheckOffersThePhotoInstead() {
        InvoiceJourney.openCamera(list);
        // This key is refused with the invalid-operation-type message, whose dialog offers taking
        // a photo.
        DeviceCamera.scan("35261112345678000195550010000046001345678907", BarcodeFormat.CODE_128);
        click(waitForDialog("Nota com tipo de operação inválida."), "Fotografar");
        // The reader is off: a valid code is no longer read.
        DeviceCamera.scan(InvoiceJourney.NFE_2, BarcodeFormat.CODE_128);
        // After switching to the photo, a valid key no longer brings up a confirmation dialog.
        assertNull(InvoiceJourney.dialogWith("Ler novamente"));
    }

    @Test
    public void receiptPhotoGoesWithTheSellerAndWaitsForAnalysis() {
        ANMultCameraActivity camera = InvoiceJourney.openCamera(list);
        DeviceCamera.picture = InvoiceJourney.receiptJpeg("CUPOM FISCAL R$ 73,40");
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is saved so it can be restored once the offline case is checked.
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        camera.findViewById(R.id.button_camera_take).performClick();
        // Offline, the take button first shows the network warning; "Continuar" dismisses it.
        click(waitForDialog(camera.getString(R.string.networkMessage)), "Continuar");
        shadowOf(connectivity).setActiveNetworkInfo(network);

        camera.findViewById(R.id.button_camera_take).performClick();
        click(waitForDialog("Tirar outra"), "Tirar outra");
        // "Tirar outra" discards the photo and re-enables the take button for a new shot.
        assertTrue(camera.findViewById(R.id.button_camera_take).isEnabled());

        camera.findViewById(R.id.button_camera_take).performClick();
        click(waitForDialog("Tirar outra"), "Enviar");
        // "Enviar" on a photo starts the seller screen instead of sending at once.
        Intent askSeller = InvoiceJourney.nextStarted(camera);
        Activity seller = Screens.open(askSeller);
        seller.findViewById(R.id.seller_button_done).performClick();
        // An empty seller name is refused with a toast and the screen stays open.
        assertEquals("Preencha o campo para prosseguir", ShadowToast.getTextOfLatestToast());
        ((EditText) seller.findViewById(R.id.editText_seller_info)).setText("Carlos");
        seller.findViewById(R.id.seller_button_done).performClick();
        // Robolectric does not deliver results between activities, so the seller screen's result
        // code and intent are handed to the camera by hand.
        shadowOf(camera).receiveResult(askSeller, shadowOf(seller).getResultCode(), shadowOf(seller).getResultIntent());
        click(waitForDialog("Nota enviada com sucesso"), "Enviar mais notas");
        InvoiceJourney.sendReceipt(camera, InvoiceJourney.receiptJpeg("CUPOM FISCAL R$ 12,90"), "Bruna");
        InvoiceJourney.finishSending(list, camera);

        // Both photos are in the list, each with its seller, waiting for analysis.
        for (String name : new String[]{"Carlos", "Bruna"}) {
            InvoiceData sent = null;
            // Keeps the last row of campaign 1 with this seller; if none matches, sent stays null
            // and the next line fails.
            for (InvoiceData row : InvoiceData.getAllForCampaign(1)) if (name.equals(row.getSeller())) sent = row;
            assertEquals(EnumInputTypes.RECEIPT, sent.getDocumentType());
            assertEquals(EnumDocumentStatus.PROCESSING, sent.getDocumentStatus());
        }
        assertTrue(texts(list.getWindow().getDecorView()).contains("EM ANÁLISE"));
    }
}
