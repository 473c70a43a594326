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
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.widget.ImageView;
import android.widget.ListView;

import com.ixvalio.antecipado.AppTestRunner;
import com.ixvalio.antecipado.Screens;
import com.ixvalio.antecipadosdk.Activity.Camera.ANMultCameraActivity;
import com.ixvalio.antecipadosdk.Background.CampaignUploadService;
import com.ixvalio.antecipadosdk.Enums.EnumDocumentStatus;
import com.ixvalio.antecipadosdk.Enums.EnumUploadType;
import com.ixvalio.antecipadosdk.Model.API.CampaignAPI.DocumentUploadRequest;
import com.ixvalio.antecipadosdk.Model.InvoiceData;
import com.ixvalio.antecipadosdk.Model.UploadInvoice;
import com.ixvalio.antecipadosdk.R;
import com.ixvalio.antecipadosdk.Utils.BitmapHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.IntentServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** J20: a send that finds no connection goes to the upload manager, where the user retries it. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = DeviceCamera.class)
public class UploadJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);

    /** Runs the upload service as Android would run the intent it was started with. */
    private static void runUpload(Intent intent) {
        Robolectric.buildIntentService(CampaignUploadService.class, intent).create().handleIntent();
    }

    /** The next start of the upload service the app asked for, null when none. */
    private Intent nextUploadStarted() {
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if (started.getComponent() != null && started.getComponent().getClassName().equals(CampaignUploadService.class.getName())) return started;
        }
        return null;
    }

    @Test
    public void sendWithoutConnectionIsRetriedFromTheUploadManager() {
        Activity home = InvoiceJourney.loginAsMaria();
        ANListInvoicesActivity invoices = InvoiceJourney.openInvoices(home, InvoiceJourney.COUPONS);
        ANMultCameraActivity camera = InvoiceJourney.openCamera(invoices);

        // The phone reports a network, but no server can be reached: the send and then the
        // background upload it is handed to both fail.
        ProxySelector proxies = ProxySelector.getDefault();
        ProxySelector.setDefault(new NoRoute());
        try {
            InvoiceJourney.sendReceipt(camera, InvoiceJourney.receiptJpeg("CUPOM FISCAL R$ 58,00"), "Ana");
            assertTrue(Screens.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Erro ao iniciar protocolo de envio.")));
            assertNull(InvoiceJourney.dialogWith("Enviando nota..."));
            assertTrue(camera.findViewById(R.id.button_camera_take).isEnabled());
            Intent upload = nextUploadStarted();
            DocumentUploadRequest request = upload.getParcelableExtra(CampaignUploadService.DOCUMENT_UPLOAD);
            assertEquals("Ana", InvoiceJourney.parceled(request).getDocuments().get(0).getSeller());
            runUpload(upload);
            Screens.idle(1000);
        } finally {
            ProxySelector.setDefault(proxies);
        }
        camera.findViewById(R.id.button_camera_done).performClick();
        shadowOf(invoices).receiveResult(camera.getIntent(), Activity.RESULT_CANCELED, null);
        InvoiceJourney.waitLoaded(invoices);

        // Its tile shows the photo kept on the phone, also with the phone offline.
        RecyclerView tiles = invoices.findViewById(R.id.recyclerview_listinvoices_list);
        List<InvoiceData> rows = InvoiceData.getAllForCampaign(1);
        int unsent = 0;
        while (rows.get(unsent).getDocumentStatus() != EnumDocumentStatus.OTHER) unsent++;
        InvoiceJourney.tap(tiles, InvoiceJourney.tile(tiles, unsent));
        click(waitForDialog("Não Enviada"), "Visualizar");
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ImageView photo = Screens.open(InvoiceJourney.nextStarted(invoices)).findViewById(R.id.imageview_view);
        assertEquals(600, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());
        shadowOf(connectivity).setActiveNetworkInfo(online);

        shadowOf(home).clickMenuItem(Menu.FIRST);
        Screens.idle(300);
        home.findViewById(R.id.button_options_manager).performClick();
        Activity manager = Screens.next();
        ListView uploads = manager.findViewById(R.id.listview_upload);
        assertEquals(1, uploads.getAdapter().getCount());
        assertTrue(texts(uploads.getChildAt(0)).containsAll(List.of("Falhou", manager.getString(R.string.NETWORK_ERROR))));
        String sent = UploadInvoice.getAll().get(0).getInvoiceData().getFilename().replace(".jpg", "");

        // Retry while the phone is offline: a warning, and nothing is sent.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        uploads.getChildAt(0).findViewById(R.id.imagebutton_upload_retry).performClick();
        click(waitForDialog(manager.getString(R.string.networkMessage)), "Continuar");
        assertNull(nextUploadStarted());

        // With the server back, the retry sends it and it leaves the list.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        uploads.getChildAt(0).findViewById(R.id.imagebutton_upload_retry).performClick();
        runUpload(nextUploadStarted());
        assertTrue(Screens.waitFor(() -> uploads.getAdapter().getCount() == 0));
        assertTrue(manager.findViewById(R.id.textview_upload_empty).isShown());

        // Inserted and failed, then inserted and completed; with progress on the way.
        List<Integer> statuses = new ArrayList<>();
        int progress = 0;
        for (Intent broadcast : shadowOf(app).getBroadcastIntents()) {
            int status = broadcast.getIntExtra(CampaignUploadService.STATUS, -1);
            if (status == CampaignUploadService.STATUS_IN_PROGRESS) progress++;
            else if (status >= 0) statuses.add(status);
        }
        assertEquals(List.of(CampaignUploadService.STATUS_INSERTED, CampaignUploadService.STATUS_ERROR,
                CampaignUploadService.STATUS_INSERTED, CampaignUploadService.STATUS_COMPLETED), statuses);
        assertTrue(progress > 0);
        Notification done = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1235);
        assertEquals("Processo de envio finalizado", done.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // "Minhas notas", loaded again from the server, has it in analysis.
        manager.finish();
        InvoiceJourney.openInvoices(home, InvoiceJourney.COUPONS);
        assertEquals(EnumDocumentStatus.PROCESSING, InvoiceData.getInvoiceData(sent).getDocumentStatus());
    }

    @Test
    public void theServiceStopsWhenItsUploadIsDoneAndSendsTheNextStartInTurn() throws InterruptedException {
        Activity home = InvoiceJourney.loginAsMaria();
        ANMultCameraActivity camera = InvoiceJourney.openCamera(InvoiceJourney.openInvoices(home, InvoiceJourney.COUPONS));
        // Two sends find no connection, and each goes to the upload service.
        List<Intent> handedOn = new ArrayList<>();
        ProxySelector proxies = ProxySelector.getDefault();
        ProxySelector.setDefault(new NoRoute());
        try {
            for (String receipt : List.of("CUPOM FISCAL R$ 58,00", "CUPOM FISCAL R$ 12,90")) {
                InvoiceJourney.sendReceipt(camera, InvoiceJourney.receiptJpeg(receipt), "Ana");
                Intent[] started = new Intent[1];
                assertTrue(Screens.waitFor(() -> (started[0] = nextUploadStarted()) != null));
                handedOn.add(started[0]);
            }
        } finally {
            ProxySelector.setDefault(proxies);
        }
        // Meanwhile the second photo is deleted from the phone's gallery.
        DocumentUploadRequest second = handedOn.get(1).getParcelableExtra(CampaignUploadService.DOCUMENT_UPLOAD);
        assertTrue(BitmapHelper.getFullPath(second.getDocuments().get(0).getFile()).delete());

        // As Android does, the service takes both starts on its own thread, the second while it sends the first.
        IntentServiceController<CampaignUploadService> controller = Robolectric.buildIntentService(CampaignUploadService.class).create();
        controller.get().onStartCommand(handedOn.get(0), 0, 1);
        controller.get().onStartCommand(handedOn.get(1), 0, 2);
        for (int i = 0; i < 300 && !shadowOf(controller.get()).isStoppedBySelf(); i++) Thread.sleep(50);
        // It stopped itself only once the first upload was done, and its progress alerted only once.
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(notifications).getNotification(1235));
        assertTrue((shadowOf(controller.get()).getLastForegroundNotification().flags & Notification.FLAG_ONLY_ALERT_ONCE) != 0);
        // The second is sent next and fails, as its photo is gone: no empty image goes out as sent.
        assertTrue(Screens.waitFor(() -> UploadInvoice.getAll().size() == 1 && UploadInvoice.getAll().get(0).getTypeUpload() == EnumUploadType.UPLOAD_FAIL));
        assertEquals(second.getDocuments().get(0).getFile(), UploadInvoice.getAll().get(0).getInvoiceData().getFilename());
        controller.destroy();
    }

    /** No connection: every address is reached through a route that goes nowhere. */
    static class NoRoute extends ProxySelector {
        @Override
        public List<Proxy> select(URI uri) {
            return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 9)));
        }

        @Override
        public void connectFailed(URI uri, SocketAddress address, IOException e) {
        }
    }
}
