/*
 * Tests the invoice list of one campaign: the period radio buttons, the status filters from the
 * menu, the empty state of an ended campaign, reloads without a connection or a server, and an
 * invoice's details dialog and full image. Most tests log in, open the coupons campaign's list and
 * send invoices through openMyInvoices, then compare what the screen shows with the InvoiceData
 * rows stored for campaign 1. Global state a test changes is set back: the default locale and
 * proxy selector in finally blocks, the active network and permissions inline after their checks.
 */
package com.ixvalio.antecipadosdk.Activity;

import static com.ixvalio.antecipadosdk.Activity.InvoiceJourney.click;
import static com.ixvalio.antecipadosdk.Activity.InvoiceJourney.texts;
import static com.ixvalio.antecipadosdk.Activity.InvoiceJourney.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvalio.antecipado.AppTestRunner;
import com.ixvalio.antecipado.Screens;
import com.ixvalio.antecipadosdk.Enums.EnumDocumentStatus;
import com.ixvalio.antecipadosdk.Enums.EnumInputTypes;
import com.ixvalio.antecipadosdk.Enums.HasSellerIncentiveEnum;
import com.ixvalio.antecipadosdk.Enums.SendReceiptsEnum;
import com.ixvalio.antecipadosdk.Model.API.CampaignParam;
import com.ixvalio.antecipadosdk.Model.Entity.Campaign;
import com.ixvalio.antecipadosdk.Model.InvoiceData;
import com.ixvalio.antecipadosdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Locale;

/** J14–J16: my invoices for a campaign, by period and status, and one invoice's details and image. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = DeviceCamera.class)
public class InvoiceJobsTest {

    /**
     * Set by each test, either through openMyInvoices or directly when the test needs a different
     * way in.
     */
    private ANListInvoicesActivity list;

    /**
     * Later assertions expect campaign 1 to have at least three rows and at least one row in each
     * filtered status, which the invoices sent here provide.
     */
    private void openMyInvoices() {
        list = InvoiceJourney.openInvoices(InvoiceJourney.loginAsMaria(), InvoiceJourney.COUPONS);
        InvoiceJourney.sendInvoicesOnce(list);
    }

    private RecyclerView tiles() {
        return list.findViewById(R.id.recyclerview_listinvoices_list);
    }

    private String text(int id) {
        return ((TextView) list.findViewById(id)).getText().toString();
    }

    /**
     * Counts rows whose status is the given one; an empty list gives 0.
     */
    private static int count(List<InvoiceData> rows, EnumDocumentStatus status) {
        int n = 0;
        for (InvoiceData row : rows) n += row.getDocumentStatus() == status ? 1 : 0;
        return n;
    }

    @Test
    public void periodsListEveryInvoiceSentTodayWithTheProcessedTotals() {
        openMyInvoices();
        // Week, all, then day: each click reloads the list, and every period must agree with the
        // stored rows.
        for (int period : new int[]{R.id.radiobutton_listinvoices_week, R.id.radiobutton_listinvoices_all, R.id.radiobutton_listinvoices_day}) {
            list.findViewById(period).performClick();
            InvoiceJourney.waitLoaded(list);
            // Rows are read again after each reload, because loading may store rows fetched from
            // the server.
            List<InvoiceData> rows = InvoiceData.getAllForCampaign(1);
            // All invoices were sent today, so even the day period holds the three or more sent in
            // setup.
            assertTrue(rows.size() >= 3);
            assertEquals(rows.size(), tiles().getAdapter().getItemCount());
            int processed = 0;
            double value = 0;
            for (InvoiceData row : rows) {
                if (row.getDocumentStatus() == EnumDocumentStatus.PROCESSED) {
                    processed++;
                    value += row.getDocumentValue();
                }
            }
            // Singular only for exactly one, e.g. 1 gives "1 nota processada" and 0 gives "0 notas
            // processadas".
            assertEquals(processed + (processed == 1 ? " nota processada" : " notas processadas"), text(R.id.textview_listinvoices_processed));
            // Only processed rows add to the total, e.g. processed values 10.00 and 5.50 give "R$
            // 15.50" with a dot separator.
            assertEquals(String.format(Locale.US, "R$ %.2f", value), text(R.id.textview_listinvoices_processed_value));
        }
    }

    @Test
    public void aPhoneInTurkishReadsTheCampaignThatOpensMyInvoices() {
        // No invoices are sent here; only the intent extras of the opened list are read.
        list = InvoiceJourney.openInvoices(InvoiceJourney.loginAsMaria(), InvoiceJourney.COUPONS);
        // The campaign reaches the screen through a Parcel; in Turkish "i" upper-cases to "İ".
        Locale phone = Locale.getDefault();
        // Under the Turkish default locale, any default-locale upper-casing of "i" yields a dotted
        // İ; reading the parceled objects under it checks that the flags still come out right.
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            Campaign campaign = InvoiceJourney.parceled((Campaign) list.getIntent().getParcelableExtra(ANListInvoicesActivity.CAMPAIGN));
            CampaignParam params = InvoiceJourney.parceled((CampaignParam) list.getIntent().getParcelableExtra(ANListInvoicesActivity.CAMPAIGN_PARAM));
            assertTrue(campaign.hasInputTypeReceipt());
            assertEquals(HasSellerIncentiveEnum.INVOICE_ONLY, campaign.getHasSellerIncentive());
            assertEquals(SendReceiptsEnum.CAMPAIGN, params.getSendReceiptsTo());
        } finally {
            // Restored in finally so a failed assertion cannot leave Turkish as the default for
            // later tests.
            Locale.setDefault(phone);
        }
    }

    @Test
    public void storageRefusedLeadsToSettingsAndAnEndedCampaignWithoutInvoicesSaysSo() {
        Activity home = InvoiceJourney.loginAsMaria();
        Application app = RuntimeEnvironment.getApplication();
        // Storage is denied before the list opens, so the list screen has to ask for it.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        home.findViewById(R.id.floatingactionbutton_campaign_filter).performClick();
        // The filter dialog switches the home screen to ended campaigns so the ENDED campaign can
        // be opened.
        InvoiceJourney.clickItem(waitForDialog("Encerradas"), "Encerradas");
        ANCampaignDetailActivity detail = InvoiceJourney.openCampaign(home, InvoiceJourney.ENDED);
        detail.findViewById(R.id.button_campaigndetail_invoices).performClick();
        list = (ANListInvoicesActivity) Screens.next();

        String[] asked = shadowOf(list).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked[0]);
        // Robolectric does not answer permission requests, so the test replies DENIED with the
        // activity's own request code and permissions.
        list.onRequestPermissionsResult(shadowOf(list).getLastRequestedPermission().requestCode, asked,
                new int[]{PackageManager.PERMISSION_DENIED});
        click(waitForDialog("Se você rejeitar as permissões"), "Configurações");
        // "Configurações" opens the app's details page in the system settings.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, InvoiceJourney.nextStarted(list).getAction());

        // Back from the settings with the permission given, the user picks "Hoje".
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With the permission now given, the day period loads; an ended campaign with no invoices
        // shows its own empty message and hides the add button.
        list.findViewById(R.id.radiobutton_listinvoices_day).performClick();
        InvoiceJourney.waitLoaded(list);
        assertEquals(list.getString(R.string.message_empty_invoices_campaign_ended), text(R.id.textview_listinvoices_empty));
        assertTrue(list.findViewById(R.id.textview_listinvoices_empty).isShown());
        assertFalse(list.findViewById(R.id.floatingactionbutton_listinvoices_add).isShown());
    }

    @Test
    public void aReloadWithoutConnectionOrServerKeepsTheStoredInvoices() {
        openMyInvoices();
        // Count of stored invoices across all campaigns, which neither failed reload may change.
        int stored = InvoiceData.getAll().size();
        assertTrue(InvoiceData.getAllForCampaign(1).size() >= 3);

        // Pull to refresh while the phone is offline: the warning, and the tiles stay.
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        SwipeRefreshLayout swipe = list.findViewById(R.id.swipeRefreshLayout_listinvoices_refresh);
        // setRefreshing does not call the refresh listener, so the listener is read from the
        // private mListener field and called as a real pull would.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        click(waitForDialog(list.getString(R.string.networkMessage)), "Continuar");
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // Lets pending work finish before the stored rows and tiles are counted.
        Screens.idle(500);
        assertEquals(stored, InvoiceData.getAll().size());
        assertEquals(InvoiceData.getAllForCampaign(1).size(), tiles().getAdapter().getItemCount());

        // "Todas" while no server can be reached: the error, and nothing stored is lost.
        java.net.ProxySelector proxies = java.net.ProxySelector.getDefault();
        // UploadJobsTest.NoRoute replaces the default proxy selector so the load fails as if no
        // server could be reached; finally puts the old selector back.
        java.net.ProxySelector.setDefault(new UploadJobsTest.NoRoute());
        try {
            list.findViewById(R.id.radiobutton_listinvoices_all).performClick();
            waitForDialog(list.getString(R.string.SERVICE_ERROR));
        } finally {
            java.net.ProxySelector.setDefault(proxies);
        }
        Screens.idle(500);
        assertEquals(stored, InvoiceData.getAll().size());
    }

    @Test
    public void statusFiltersShowOnlyTheirInvoicesUntilCleared() {
        openMyInvoices();
        List<InvoiceData> rows = InvoiceData.getAllForCampaign(1);
        int[] menu = {R.id.menu_invoice_processing, R.id.menu_invoice_processed, R.id.menu_invoice_invalid};
        EnumDocumentStatus[] statuses = {EnumDocumentStatus.PROCESSING, EnumDocumentStatus.PROCESSED, EnumDocumentStatus.INVALID};
        // Menu item i matches status i; the filter bar must show that status's description and
        // exactly as many tiles as rows with it, and the count must be above zero so the check
        // cannot pass as 0 = 0.
        for (int i = 0; i < menu.length; i++) {
            shadowOf(list).clickMenuItem(menu[i]);
            Screens.idle(300);
            assertEquals(statuses[i].getDescription(), text(R.id.textview_listinvoices_filter));
            assertTrue(count(rows, statuses[i]) > 0);
            assertEquals(count(rows, statuses[i]), tiles().getAdapter().getItemCount());
        }

        // No invoice is verified, so the empty message quotes the filter's name.
        shadowOf(list).clickMenuItem(R.id.menu_invoice_verified);
        Screens.idle(300);
        assertEquals("Nenhuma nota em \"Notas verificadas\".", text(R.id.textview_listinvoices_empty));

        // Clearing the filter hides the filter bar and shows every row again.
        list.findViewById(R.id.button_listinvoices_clear_filter).performClick();
        Screens.idle(500);
        assertFalse(list.findViewById(R.id.relativelayout_listinvoices_filter).isShown());
        assertEquals(rows.size(), tiles().getAdapter().getItemCount());
    }

    @Test
    public void invoiceDetailsAndTheReceiptsFullImage() {
        openMyInvoices();
        List<InvoiceData> rows = InvoiceData.getAllForCampaign(1);
        // Stays -1 if no row matches; when several match, the last index wins.
        int receipt = -1;
        int electronic = -1;
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).getDocumentType() == EnumInputTypes.RECEIPT && rows.get(i).getDocumentStatus() == EnumDocumentStatus.PROCESSING) receipt = i;
            if ("Drogaria Vida Leve S.A.".equals(rows.get(i).getStoreName()) && rows.get(i).getDocumentStatus() == EnumDocumentStatus.PROCESSED) electronic = i;
        }

        // The processed electronic invoice opens a dialog titled "Processada" with the tax id,
        // store, dot-formatted value and number, and no "Visualizar" button.
        InvoiceJourney.tap(tiles(), InvoiceJourney.tile(tiles(), electronic));
        Dialog details = waitForDialog("Processada");
        List<String> shown = texts(details.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("45.678.901/0001-75", "Drogaria Vida Leve S.A.", "R$ 89.50", "98765")));
        assertTrue(InvoiceJourney.viewWithText(details.getWindow().getDecorView(), "Visualizar") == null);
        click(details, "Fechar");

        // The receipt still in analysis offers "Visualizar", which starts the image screen.
        InvoiceJourney.tap(tiles(), InvoiceJourney.tile(tiles(), receipt));
        details = waitForDialog("Em Análise");
        assertTrue(texts(details.getWindow().getDecorView()).contains(list.getString(R.string.message_invoice_processing)));
        click(details, "Visualizar");
        Intent view = InvoiceJourney.nextStarted(list);
        Activity image = Screens.open(view);
        ImageView picture = image.findViewById(R.id.imageview_view);
        // The photo as taken: 600 x 900, not the 192 px placeholder.
        Screens.waitFor(() -> ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 600);
        // The full photo replaces the placeholder; its height matches the 900 px of the photo.
        assertEquals(900, ((BitmapDrawable) picture.getDrawable()).getBitmap().getHeight());

        // Opened again without a connection: the placeholder and the warning.
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // The same intent opened again while offline shows the network warning.
        Activity offline = Screens.open(view);
        waitForDialog(offline.getString(R.string.networkMessage));
        // Offline the 600 px photo is not loaded, so the placeholder stays.
        assertNotEquals(600, ((BitmapDrawable) ((ImageView) offline.findViewById(R.id.imageview_view)).getDrawable()).getBitmap().getWidth());
        // Network restored inline; a failed assertion above would leave it off.
        shadowOf(connectivity).setActiveNetworkInfo(network);
    }
}
