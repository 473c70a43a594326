/*
 * Robolectric journeys to the coupon and lottery-number screens of a campaign's detail view. Each
 * test logs a user in through the screens. sendInvoices joins a campaign and files invoice keys
 * directly through the SDK's own services, so the replacement servers hold the benefits the
 * screens then show. campaignDetail finds a campaign's card in the home list and opens its detail
 * screen, and column reads one text from every cell of the benefits grid. column reads only
 * attached children, so the tall 2000dp screen in the class configuration keeps every grid cell
 * laid out.
 */
package com.ixvalio.antecipadosdk.Activity.Benefits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Parcel;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ixvalio.antecipado.AppTestRunner;
import com.ixvalio.antecipado.ReplacementServers;
import com.ixvalio.antecipado.Screens;
import com.ixvalio.antecipadosdk.Activity.ANCampaignDetailActivity;
import com.ixvalio.antecipadosdk.Activity.ANHomeActivity;
import com.ixvalio.antecipadosdk.Model.API.Coupon;
import com.ixvalio.antecipadosdk.R;
import com.ixvalio.antecipadosdk.Services.CampaignService;
import com.ixvalio.antecipadosdk.TestUsers;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Benefit jobs (J21 coupons, J22 lottery numbers) from the campaign detail screen that opens them,
 * reached as the user does: launcher, login, campaign list, "Detalhes".
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class BenefitJobsTest {

    /**
     * Each key is 44 characters long. Its name gives the purchase amount that the tests'
     * arithmetic assumes for it.
     */
    private static final String NFE_154_90 = "35261112345678000195550010000045211123456783";
    private static final String NFE_89_50 = "35261245678901000175550020000987651234567890";
    private static final String NFCE_62_35 = "35261212345678000195650010000123451456789010";

    @Before
    public void servers() {
        ReplacementServers.start();
    }

    @Test
    public void j21_couponsWithPendingPlaceholderAndBalance() throws Exception {
        // Registers a new, fully completed user. The login screen from launch is used to sign in
        // once the invoices are on the server.
        Activity login = TestUsers.launch();
        String cpf = TestUsers.registerComplete();
        // R$ 154,90 closed: 3 coupons and R$ 4,90 kept; R$ 62,35 still in an open protocol:
        // (4,90 + 62,35) gives 1 coupon still to be generated and R$ 17,25.
        sendInvoices(cpf, 1, true, NFE_154_90);
        // This protocol is left open, so its amount counts towards a coupon not yet generated.
        sendInvoices(cpf, 1, false, NFCE_62_35);
        ANHomeActivity home = TestUsers.signIn(login, cpf, TestUsers.PASSWORD);
        Activity detail = campaignDetail(home, "Compre e Ganhe Cupons");
        // A coupon campaign hides the lottery-numbers button.
        assertEquals(View.GONE, detail.findViewById(R.id.button_campaigndetail_lotterynumbers).getVisibility());

        detail.findViewById(R.id.button_campaigndetail_coupons).performClick();
        // Mistake: a pull to refresh while the first load runs (its answers still queued on the
        // main looper) only stops the spinner.
        ActivityController<ANCouponsActivity> screen = Robolectric.buildActivity(ANCouponsActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).create().start().postCreate(null).resume();
        Activity coupons = screen.get();
        SwipeRefreshLayout swipe = coupons.findViewById(R.id.swipeRefreshLayout_refresh);
        assertEquals(View.VISIBLE, coupons.findViewById(R.id.progressbar_numbers).getVisibility());
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        // While the first load is still running, the refresh only stops the spinner.
        assertFalse(swipe.isRefreshing());
        screen.visible();

        // Four coupons: three generated plus the pending one. The balance shows a dot as the
        // decimal separator, while the message uses a comma.
        assertTrue(Screens.waitFor(() -> text(coupons, R.id.textview_amount).equals("4")));
        assertEquals("R$ 17.25", text(coupons, R.id.textview_balance));
        assertEquals("A cada R$ 50,00 em compras você ganha 1 cupom.", text(coupons, R.id.textview_message));
        List<String> numbers = column(coupons, R.id.textview_listcoupons_number);
        assertEquals(4, numbers.size());
        // The pending coupon comes first as "Disponível", and the generated ones follow, numbered
        // downwards one at a time.
        assertEquals("Disponível", numbers.get(0));
        long first = Long.parseLong(numbers.get(1));
        assertEquals(first - 1, Long.parseLong(numbers.get(2)));
        assertEquals(first - 2, Long.parseLong(numbers.get(3)));
        // A date is a two-digit day and month, a four-digit year starting with 20, then hours and
        // minutes.
        assertTrue(column(coupons, R.id.textview_listcoupons_date).get(1).matches("\\d\\d/\\d\\d/20\\d\\d \\d\\d:\\d\\d"));
        assertEquals(View.GONE, coupons.findViewById(R.id.progressbar_numbers).getVisibility());
    }

    /** Cancelled coupons carry the ribbon and are left out of the count (Maria's seeded campaign 3). */
    @Test
    public void j21_cancelledCouponsAreMarkedAndNotCounted() throws Exception {
        // The seeded account already holds this campaign's coupons, so no invoices are sent.
        ANHomeActivity home = TestUsers.login("390.533.447-05", "senha123");
        home.findViewById(R.id.floatingactionbutton_campaign_filter).performClick();
        AlertDialog filter = (AlertDialog) ShadowDialog.getLatestDialog();
        // The second filter choice brings this campaign into the home list; no item view is needed
        // for the click.
        filter.getListView().performItemClick(null, 1, 1);
        Activity detail = campaignDetail(home, "Natal Premiado Rio Sul");

        detail.findViewById(R.id.button_campaigndetail_coupons).performClick();
        Activity coupons = Screens.next();
        // Three cells but a count of two, because the cancelled coupon is not counted.
        assertTrue(Screens.waitFor(() -> text(coupons, R.id.textview_amount).equals("2")));
        assertEquals(List.of("57", "42", "41"), column(coupons, R.id.textview_listcoupons_number));
        RecyclerView grid = coupons.findViewById(R.id.rv_benefits);
        List<Integer> ribbons = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            ribbons.add(grid.getChildAt(i).findViewById(R.id.textview_coupon_ribbon).getVisibility());
        }
        // Only the cancelled coupon's cell shows the ribbon.
        assertEquals(List.of(View.GONE, View.VISIBLE, View.GONE), ribbons);
        assertEquals("02/12/2025 18:20", column(coupons, R.id.textview_listcoupons_date).get(1));

        // Handed on through a Parcel, the cancelled coupon keeps its dates.
        Coupon cancelled = ((List<Coupon>) ReflectionHelpers.getField(grid.getAdapter(), "mList")).get(1);
        Parcel parcel = Parcel.obtain();
        cancelled.writeToParcel(parcel, 0);
        // Reading must restart from the beginning of the parcel just written.
        parcel.setDataPosition(0);
        Coupon copy = Coupon.CREATOR.createFromParcel(parcel);
        assertNotNull(cancelled.getCancelledDateTime());
        assertEquals(cancelled.getCancelledDateTime(), copy.getCancelledDateTime());
        assertEquals(cancelled.getDeliveryDateTime(), copy.getDeliveryDateTime());
        assertEquals(42, copy.getCouponId());
    }

    @Test
    public void j22_lotteryNumbersAndOfflineOpening() throws Exception {
        Activity login = TestUsers.launch();
        String cpf = TestUsers.registerComplete();
        // R$ 154,90 + R$ 62,35 = R$ 217,25: 2 numbers (1 per R$ 100) and R$ 17,25 kept.
        sendInvoices(cpf, 2, true, NFE_154_90, NFCE_62_35);
        ANHomeActivity home = TestUsers.signIn(login, cpf, TestUsers.PASSWORD);
        Activity detail = campaignDetail(home, "Números da Sorte de Verão");
        View button = detail.findViewById(R.id.button_campaigndetail_lotterynumbers);
        // A lottery campaign hides the coupons button.
        assertEquals(View.GONE, detail.findViewById(R.id.button_campaigndetail_coupons).getVisibility());

        // Mistake: opening the screen while offline.
        ConnectivityManager connectivity = (ConnectivityManager) detail.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is kept so it can be restored after the offline case.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // With no active network, the device reads as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        button.performClick();
        Activity offline = Screens.next();
        Screens.idle(300);
        assertEquals("Sem conexão com a internet", text(offline, R.id.textview_no_numbers));
        // Amount and balance show dashes when nothing could be loaded.
        assertEquals("---", text(offline, R.id.textview_amount));
        assertEquals("---", text(offline, R.id.textview_balance));

        shadowOf(connectivity).setActiveNetworkInfo(online);
        button.performClick();
        Activity numbers = Screens.next();
        assertTrue(numbers instanceof ANLotteryNumbersActivity);
        // Two numbers, consecutive in ascending order, none below 10000, and the empty-list text
        // is hidden.
        assertTrue(Screens.waitFor(() -> text(numbers, R.id.textview_amount).equals("2")));
        assertEquals("R$ 17.25", text(numbers, R.id.textview_balance));
        List<String> shown = column(numbers, R.id.textview_lotterynumbers_number);
        assertEquals(2, shown.size());
        assertEquals(Long.parseLong(shown.get(0)) + 1, Long.parseLong(shown.get(1)));
        assertTrue(Long.parseLong(shown.get(0)) >= 10000);
        assertEquals(View.GONE, numbers.findViewById(R.id.textview_no_numbers).getVisibility());
    }

    // Helpers ---------------------------------------------------------------------------------

    /**
     * Joins the campaign and sends the NF-e / NFC-e keys in one protocol through the app's own
     * campaign services, in the order the camera screen uses (join-campaign, protocol/create,
     * document/create, protocol/close). A protocol left open holds benefits not yet generated.
     */
    private static void sendInvoices(String cpf, int campaign, boolean close, String... keys) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Joins the user to the campaign before any protocol is created.
        assertTrue(CampaignService.getCampaignAntecipadoApi(context).setUserToCampaign(campaign, cpf).execute().isSuccessful());
        // The protocol token ties each document sent below to this protocol.
        String token = CampaignService.getProtocolApi(context).createProtocol(cpf, campaign).execute().body().getProtocolToken();
        for (String key : keys) {
            // The document id ends with the key's last ten characters, so each key sent in one
            // call gets its own id.
            String id = "doc-" + cpf + "-" + key.substring(34);
            JSONObject document = new JSONObject();
            document.put("id", id);
            // Characters 20 and 21 of an access key hold the document model. "65" marks an NFC-e,
            // and anything else is sent as an NF-e.
            document.put("type", key.startsWith("65", 20) ? "nfce" : "nfe");
            document.put("key", key);
            Map<String, RequestBody> parts = new HashMap<>();
            parts.put("protocolToken", RequestBody.create(MultipartBody.FORM, token));
            parts.put("files[]\"; filename=\"" + id + ".jpg", RequestBody.create(MediaType.parse("image/*"), new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9}));
            // Each request carries one document, always at index 0.
            parts.put("documents[0]", RequestBody.create(MultipartBody.FORM, document.toString()));
            assertTrue(CampaignService.getDocumentApi(context, null).sendDocumentInvoice(parts).execute().isSuccessful());
        }
        // Only a closed protocol turns its documents into generated benefits.
        if (close) {
            assertTrue(CampaignService.getProtocolApi(context).closeProtocol(token).execute().isSuccessful());
        }
    }

    /** Taps "Detalhes" on the campaign's card in the home list and opens the detail screen. */
    private static Activity campaignDetail(ANHomeActivity home, String title) {
        RecyclerView list = home.findViewById(R.id.recyclerview_campaign_list);
        View[] details = new View[1];
        // Searches only the cards currently attached to the list, polling until the title appears.
        // The array carries the button out of the lambda.
        assertTrue(Screens.waitFor(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                View card = list.getChildAt(i);
                if (title.equals(((TextView) card.findViewById(R.id.textview_campaign_title)).getText().toString())) {
                    details[0] = card.findViewById(R.id.button_campaign_details);
                    return true;
                }
            }
            return false;
        }));
        details[0].performClick();
        Activity detail = Screens.next();
        assertTrue(detail instanceof ANCampaignDetailActivity);
        return detail;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The text of one view in each cell of the benefits grid, in grid order. */
    private static List<String> column(Activity activity, int id) {
        // Lets pending layout run before the cells are read.
        Screens.idle(100);
        RecyclerView grid = activity.findViewById(R.id.rv_benefits);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            texts.add(((TextView) grid.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }
}
