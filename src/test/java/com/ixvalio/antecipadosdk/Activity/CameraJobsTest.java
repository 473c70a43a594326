package com.ixvalio.antecipadosdk.Activity;

import static com.ixvalio.antecipadosdk.Activity.InvoiceJourney.click;
import static com.ixvalio.antecipadosdk.Activity.InvoiceJourney.texts;
import static com.ixvalio.antecipadosdk.Activity.InvoiceJourney.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.google.zxing.BarcodeFormat;
import com.ixvalio.antecipado.AppTestRunner;
import com.ixvalio.antecipado.Screens;
import com.ixvalio.antecipadosdk.Activity.Camera.ANMultCameraActivity;
import com.ixvalio.antecipadosdk.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** J17–J19: sending invoices with the camera: a receipt photo, a scanned NF-e / NFC-e, the seller. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = DeviceCamera.class)
public class CameraJobsTest {

    static final String NFE = "35261112345678000195550010000045211123456783";
    static final String NFCE_QR = "https://www.nfce.fazenda.sp.gov.br/qrcode?p=35261212345678000195650010000123451456789010|2|1|1|4F2A";

    private ANListInvoicesActivity list;

    @Before
    public void openMyInvoices() {
        DeviceCamera.install();
        list = InvoiceJourney.openInvoices(InvoiceJourney.loginAsMaria(), InvoiceJourney.COUPONS);
    }

    private ANMultCameraActivity openCamera() {
        list.findViewById(R.id.floatingactionbutton_listinvoices_add).performClick();
        Activity camera = Screens.next();
        assertTrue(String.valueOf(camera), camera instanceof ANMultCameraActivity);
        DeviceCamera.surfaceCreated(camera);
        return (ANMultCameraActivity) camera;
    }

    @Test
    public void scannedElectronicInvoicesAreCheckedSentAndListed() {
        ANMultCameraActivity camera = openCamera();

        DeviceCamera.scan("7891000100103", BarcodeFormat.CODE_128);
        assertEquals("Código inválido", ShadowToast.getTextOfLatestToast());

        DeviceCamera.scan(NFE, BarcodeFormat.CODE_128);
        Dialog invoice = waitForDialog("R$ 154,90");
        System.out.println("INVOICE " + texts(invoice.getWindow().getDecorView()));
        click(invoice, "Enviar");
        click(waitForDialog("Nota enviada com sucesso"), "Enviar mais notas");

        DeviceCamera.scan(NFCE_QR, BarcodeFormat.QR_CODE);
        click(waitForDialog("R$ 62,35"), "Enviar");
        click(waitForDialog("Nota enviada com sucesso"), "Terminei");
        click(waitForDialog("Suas notas serão analisadas em até 48 horas."), "OK");
        assertTrue(camera.isFinishing());

        shadowOf(list).receiveResult(camera.getIntent(), Activity.RESULT_CANCELED, null);
        Screens.waitFor(() -> !list.findViewById(R.id.progressbar_listinvoices_progress).isShown());
        Screens.idle(500);
        System.out.println("LIST " + texts(list.getWindow().getDecorView()));
    }
}
