package com.ixvalio.antecipadosdk.Activity;

import static com.ixvalio.antecipadosdk.Activity.InvoiceJourney.click;
import static com.ixvalio.antecipadosdk.Activity.InvoiceJourney.texts;
import static com.ixvalio.antecipadosdk.Activity.InvoiceJourney.waitForDialog;
import static org.junit.Assert.assertEquals;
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
import android.net.NetworkInfo;
import android.view.Menu;
import android.widget.ListView;

import com.ixvalio.antecipado.AppTestRunner;
import com.ixvalio.antecipado.Screens;
import com.ixvalio.antecipadosdk.Background.CampaignUploadService;
import com.ixvalio.antecipadosdk.Enums.EnumDocumentStatus;
import com.ixvalio.antecipadosdk.Enums.EnumInputTypes;
import com.ixvalio.antecipadosdk.Model.API.CampaignAPI.DocumentUploadRequest;
import com.ixvalio.antecipadosdk.Model.InvoiceData;
import com.ixvalio.antecipadosdk.R;
import com.ixvalio.antecipadosdk.Utils.BitmapHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/** J20: the upload manager shows a failed background upload, which the user retries. */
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

    private static InvoiceData photo(String text) throws IOException {
        InvoiceData photo = new InvoiceData();
        photo.setCampaignId(1);
        photo.setDocumentType(EnumInputTypes.RECEIPT);
        photo.setDocumentStatus(EnumDocumentStatus.OTHER);
        photo.setFilename(BitmapHelper.save(InvoiceJourney.receiptJpeg(text)).getName());
        photo.setIncludeDate(new Date());
        photo.save();
        return photo;
    }

    /** The next start of the upload service the app asked for, null when none. */
    private Intent nextUploadStarted() {
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if (started.getComponent() != null && started.getComponent().getClassName().equals(CampaignUploadService.class.getName())) return started;
        }
        return null;
    }

    @Test
    public void failedUploadIsRetriedFromTheUploadManager() throws IOException {
        Activity home = InvoiceJourney.loginAsMaria();
        InvoiceJourney.openInvoices(home, InvoiceJourney.COUPONS);

        // Two receipt photos kept on the phone and not sent yet, whose background upload runs
        // while the phone has no connection.
        InvoiceData[] pending = {photo("CUPOM FISCAL R$ 58,00"), photo("CUPOM FISCAL R$ 7,50")};
        DocumentUploadRequest request = new DocumentUploadRequest("1");
        request.loadFromInvoiceData(pending);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        ProxySelector proxies = ProxySelector.getDefault();
        ProxySelector.setDefault(new NoRoute());
        try {
            shadowOf(connectivity).setActiveNetworkInfo(null);
            runUpload(new Intent(app, CampaignUploadService.class).putExtra(CampaignUploadService.DOCUMENT_UPLOAD, request));
            Screens.idle(1000);
        } finally {
            ProxySelector.setDefault(proxies);
        }

        shadowOf(home).clickMenuItem(Menu.FIRST);
        Screens.idle(300);
        home.findViewById(R.id.button_options_manager).performClick();
        Activity manager = Screens.next();
        ListView uploads = manager.findViewById(R.id.listview_upload);
        assertEquals(2, uploads.getAdapter().getCount());
        for (int i = 0; i < 2; i++) {
            assertTrue(texts(uploads.getChildAt(i)).containsAll(List.of("Falhou", manager.getString(R.string.NETWORK_ERROR))));
        }

        // Retry while still offline: a warning, and nothing is sent.
        uploads.getChildAt(0).findViewById(R.id.imagebutton_upload_retry).performClick();
        click(waitForDialog(manager.getString(R.string.networkMessage)), "Continuar");
        assertNull(nextUploadStarted());

        // Back online, each one is retried and leaves the list once sent.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        for (int left = 1; left >= 0; left--) {
            uploads.getChildAt(0).findViewById(R.id.imagebutton_upload_retry).performClick();
            runUpload(nextUploadStarted());
            int count = left;
            assertTrue(Screens.waitFor(() -> uploads.getAdapter().getCount() == count));
        }
        assertTrue(manager.findViewById(R.id.textview_upload_empty).isShown());

        // Inserted and failed (both), then inserted and completed (each); with progress on the way.
        List<Integer> statuses = new ArrayList<>();
        int progress = 0;
        for (Intent broadcast : shadowOf(app).getBroadcastIntents()) {
            int status = broadcast.getIntExtra(CampaignUploadService.STATUS, -1);
            if (status == CampaignUploadService.STATUS_IN_PROGRESS) progress++;
            else if (status >= 0) statuses.add(status);
        }
        int inserted = CampaignUploadService.STATUS_INSERTED;
        int error = CampaignUploadService.STATUS_ERROR;
        int completed = CampaignUploadService.STATUS_COMPLETED;
        assertEquals(List.of(inserted, inserted, error, error, inserted, completed, inserted, completed), statuses);
        assertTrue(progress > 0);

        for (InvoiceData photo : pending) {
            InvoiceData sent = InvoiceData.findByID(photo.getId());
            assertEquals(EnumDocumentStatus.PROCESSING, sent.getDocumentStatus());
            assertTrue(sent.isOnline());
        }
        Notification done = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1235);
        assertEquals("Processo de envio finalizado", done.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    /** No connection: every address is reached through a route that goes nowhere. */
    private static class NoRoute extends ProxySelector {
        @Override
        public List<Proxy> select(URI uri) {
            return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 9)));
        }

        @Override
        public void connectFailed(URI uri, SocketAddress address, IOException e) {
        }
    }
}
