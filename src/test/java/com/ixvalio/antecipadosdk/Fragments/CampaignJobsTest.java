/*
 * End-to-end tests of the home screen and its campaign jobs: the list, filter, search, details,
 * joining and the refusals. Each test drives the app the way a user would, starting at the
 * launcher and logging in through the login screen. The runs go against the replacement servers
 * that `@Before` starts. The static helpers in the second half are shared with other tests. They
 * follow each started intent to the next screen, track open home screens in `HOMES` so `@After`
 * can close them, and switch the network on or off. They also read and tap what the list and the
 * dialog on top show. Because `HOMES` and `AntecipadoConfig` outlive a single test, each test must
 * leave both as it found them.
 */
package com.ixvalio.antecipadosdk.Fragments;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertThat;
import static org.hamcrest.CoreMatchers.containsString;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.webkit.WebView;
import android.support.design.widget.TextInputLayout;

import com.ixvalio.antecipado.AppTestRunner;
import com.ixvalio.antecipado.IntroActivity;
import com.ixvalio.antecipado.ReplacementServers;
import com.ixvalio.antecipado.Screens;
import com.ixvalio.antecipadosdk.Activity.ANAcceptanceQuestionActivity;
import com.ixvalio.antecipadosdk.Activity.ANCampaignDetailActivity;
import com.ixvalio.antecipadosdk.Activity.ANHomeActivity;
import com.ixvalio.antecipadosdk.Activity.ANListInvoicesActivity;
import com.ixvalio.antecipadosdk.Activity.ANLoginActivity;
import com.ixvalio.antecipadosdk.Activity.ANPersonUpdateActivity;
import com.ixvalio.antecipadosdk.Activity.ANQuestionParticipate;
import com.ixvalio.antecipadosdk.Activity.Camera.ANMultCameraActivity;
import com.ixvalio.antecipadosdk.AntecipadoConfig;
import com.ixvalio.antecipadosdk.App.ANApplication;
import com.ixvalio.antecipadosdk.Enums.EnumGender;
import com.ixvalio.antecipadosdk.Enums.EnumMaritalStatus;
import com.ixvalio.antecipadosdk.Interfaces.CallbackCanParticipate;
import com.ixvalio.antecipadosdk.Model.API.UserAPI.Address;
import com.ixvalio.antecipadosdk.Model.API.UserAPI.UserRequest;
import com.ixvalio.antecipadosdk.Model.Entity.Campaign;
import com.ixvalio.antecipadosdk.R;
import com.ixvalio.antecipadosdk.Services.AntecipadoNewService;
import com.ixvalio.antecipadosdk.Utils.ANWebviewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Home and the campaign jobs (J9–J13) as users run them: from the launcher, logged in through the
 * login screen, against the replacement servers. A screen tall enough to show every campaign.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class CampaignJobsTest {

    /**
     * Login of an account that already exists on the replacement servers; `PASSWORD` is also given
     * to every account `register` creates.
     */
    static final String MARIA = "maria.teste@example.com";
    static final String PASSWORD = "senha123";
    /**
     * Campaign titles as shown in the list; the tests match list rows by these exact strings.
     */
    static final String CUPONS = "Compre e Ganhe Cupons", SORTE = "Números da Sorte de Verão", NATAL = "Natal Premiado Rio Sul";

    /**
     * Runs before each test so that every test starts like a fresh app process.
     */
    @Before
    public void newAppProcess() throws ReflectiveOperationException {
        // Starts the replacement servers before any screen is opened.
        ReplacementServers.start();
        // A new process has no location manager yet; the class keeps it in a static field.
        Field manager = ANApplication.class.getDeclaredField("mLocationManager");
        manager.setAccessible(true);
        // Setting the static field to null on the class (no instance) makes the next start-up
        // build its location manager again. Without this, the location simulated by one test would
        // stay in use in the next.
        manager.set(null, null);
    }

    /**
     * Destroys every home screen the test opened, so no activity from this test takes part in the
     * next one.
     */
    @After
    public void endAppProcess() {
        closeHomes();
    }

    @Test
    public void homeHasTheCampaignTabForAllTheProfileTabForAccountsAndOpensOptions() {
        // With no login, `home` taps the visitor button, and a visitor gets only the campaign tab.
        ActivityController<ANHomeActivity> visitor = home(null, null, null);
        assertEquals(1, ((TabLayout) visitor.get().findViewById(R.id.tablayout_home)).getTabCount());
        assertTrue(Screens.waitFor(() -> titles(visitor.get()).contains(CUPONS)));

        ANHomeActivity home = home(MARIA, PASSWORD, null).get();
        assertEquals(2, ((TabLayout) home.findViewById(R.id.tablayout_home)).getTabCount());
        // `Menu.FIRST` is the item that opens the options panel; the short idle lets it appear
        // before its buttons are checked.
        shadowOf(home).clickMenuItem(Menu.FIRST);
        Screens.idle(100);
        assertTrue(home.findViewById(R.id.button_options_faq).isShown());
        home.onBackPressed();
        Screens.idle(100);
        assertFalse(home.findViewById(R.id.framelayout_home_options).isShown());

        // The host app may forbid editing the person: the profile tab goes.
        AntecipadoConfig.getInstance().setAllowEditPerson(false);
        try {
            // This intent has no CLEAR_TOP flag, so the earlier homes stay open; `HOMES` still
            // tracks this one for `@After`.
            ANHomeActivity locked = openHome(new Intent(home, ANHomeActivity.class)).get();
            assertEquals(1, ((TabLayout) locked.findViewById(R.id.tablayout_home)).getTabCount());
        } finally {
            AntecipadoConfig.getInstance().setAllowEditPerson(true);
        }
    }

    @Test
    public void listIsByEndDateWithoutLocationByDistanceWithItAndPullRefreshesOnlyOnline() {
        ANHomeActivity home = home(MARIA, PASSWORD, null).get();
        // With no location, the list comes in end-date order and the partner city has no distance.
        assertTrue(Screens.waitFor(() -> titles(home).equals(Arrays.asList(CUPONS, SORTE))));
        assertEquals("São Paulo - SP", text(row(home, CUPONS), R.id.textview_campaign_partner_city));

        // Near Campinas, the Campinas store comes first.
        Location campinas = new Location(LocationManager.GPS_PROVIDER);
        campinas.setLatitude(-22.95);
        campinas.setLongitude(-47.06);
        campinas.setTime(System.currentTimeMillis());
        // A visitor with a simulated GPS fix; `launch` feeds it to the location shadow before the
        // splash opens.
        ANHomeActivity near = home(null, null, campinas).get();
        assertTrue(Screens.waitFor(() -> titles(near).equals(Arrays.asList(SORTE, CUPONS))));
        // The regex accepts any tenths digit, so the check holds for small differences in the
        // distance calculation.
        assertTrue(text(row(near, SORTE), R.id.textview_campaign_partner_city).matches("Campinas - SP - 4\\.\\d Km"));

        // Pull to refresh offline (the mistake): a warning, and the list stays.
        offline(true);
        // `pull` asserts first that the spinner is idle, so the offline pull must leave it idle
        // for the next pull to work.
        pull(near);
        assertThat(dialogText(), containsString(near.getString(R.string.networkMessage)));
        assertEquals(Arrays.asList(SORTE, CUPONS), titles(near));

        // Back online, the next pull reloads.
        offline(false);
        // Dismisses the network warning that the offline pull left on top; otherwise the next
        // `dialogText` would still read it.
        tap("Continuar");
        pull(near);
        // The reload is done once the spinner stops; the order must still be by distance.
        assertTrue(Screens.waitFor(() -> !((SwipeRefreshLayout) near.findViewById(R.id.swipeRefreshLayout_campaign_refresh)).isRefreshing()));
        assertEquals(Arrays.asList(SORTE, CUPONS), titles(near));
    }

    @Test
    public void filterShowsEndedOrAllWithRibbonsAndButtonsByStateAndCancelKeepsIt() {
        ANHomeActivity home = home(MARIA, PASSWORD, null).get();
        assertTrue(Screens.waitFor(() -> titles(home).size() == 2));

        // `filter` opens the filter button's dialog and taps the option with this label.
        filter(home, "Encerradas");
        assertTrue(Screens.waitFor(() -> titles(home).equals(Arrays.asList(NATAL))));
        View ended = row(home, NATAL);
        // An ended campaign shows the ribbon "Encerrada", and its send button is disabled with
        // "Participou".
        assertEquals("Encerrada", text(ended, R.id.textview_campaign_ribbon));
        assertEquals("Participou", text(ended, R.id.button_campaign_send));
        assertFalse(ended.findViewById(R.id.button_campaign_send).isEnabled());

        filter(home, "Todas");
        assertTrue(Screens.waitFor(() -> titles(home).equals(Arrays.asList(CUPONS, SORTE, NATAL))));

        // Cancelar (the mistake) changes nothing.
        home.findViewById(R.id.floatingactionbutton_campaign_filter).performClick();
        // Tapping Cancelar closes the dialog without changing the filter, so the list must keep
        // all three campaigns.
        tap("Cancelar");
        assertEquals(Arrays.asList(CUPONS, SORTE, NATAL), titles(home));
        filter(home, "Em Andamento");
        assertTrue(Screens.waitFor(() -> titles(home).equals(Arrays.asList(CUPONS, SORTE))));

        // Offline at the first load: the empty message names the status.
        offline(true);
        // The new home opens while offline; after a short idle its empty message should name the
        // active status, not the filter text.
        ANHomeActivity offline = openHome(new Intent(home, ANHomeActivity.class)).get();
        Screens.idle(200);
        assertEquals("Não há campanhas ativas no momento.", ((TextView) offline.findViewById(R.id.textview_campaign_empty)).getText().toString());
    }

    @Test
    public void searchIgnoresCaseAndAccentsOnTitleAndPartnerAndSaysWhenNothingMatches() {
        ANHomeActivity home = home(MARIA, PASSWORD, null).get();
        assertTrue(Screens.waitFor(() -> titles(home).size() == 2));
        // The search field lives in the action bar, so it is looked up from the window's decor
        // view with the appcompat id, not from the activity layout.
        EditText search = home.getWindow().getDecorView().findViewById(android.support.v7.appcompat.R.id.search_src_text);

        // All upper case and with no accents, yet it must still match the accented title.
        search.setText("NUMEROS DA SORTE DE VERAO");
        assertTrue(Screens.waitFor(() -> titles(home).equals(Arrays.asList(SORTE))));
        // This text matches no title, so the match must come from the partner.
        search.setText("boa compra");
        assertTrue(Screens.waitFor(() -> titles(home).equals(Arrays.asList(CUPONS))));

        search.setText("zzz");
        assertTrue(Screens.waitFor(() -> titles(home).isEmpty()));
        TextView empty = home.findViewById(R.id.textview_campaign_empty);
        assertTrue(empty.isShown());
        // With a search term that matches nothing, the empty view shows the filter message rather
        // than the no-campaigns one.
        assertEquals(home.getString(R.string.message_empty_campaign_filter), empty.getText().toString());
    }

    @Test
    public void detailsShowRulesWinnersAndOpenTheRulesPage() {
        ANHomeActivity home = home(MARIA, PASSWORD, null).get();
        assertTrue(Screens.waitFor(() -> titles(home).size() == 2));

        row(home, CUPONS).performClick();
        // `Screens.next` opens whatever the row click started; the cast fails if the click did not
        // start the details screen.
        ANCampaignDetailActivity detail = (ANCampaignDetailActivity) Screens.next();
        assertEquals("Nº de Autorização: SECAP/ME 04.012345/2026", text(detail, R.id.textview_campaigndetail_authorization));
        assertTrue(text(detail, R.id.textview_campaigndetail_rules).startsWith("A cada R$ 50,00 em compras"));
        assertThat(text(detail, R.id.textview_campaigndetail_enddate), containsString("Promoção válida até 31/12/2030"));
        detail.findViewById(R.id.button_campaigndetail_rules).performClick();
        // Takes the rules page intent off the queue, so the later `Screens.next` calls do not see
        // it.
        Intent rules = shadowOf(detail).getNextStartedActivity();
        assertEquals("https://www.example.com/regulamentos/compre-e-ganhe.html", rules.getStringExtra(ANWebviewActivity.URL));
        ANWebviewActivity page = (ANWebviewActivity) Screens.open(rules);
        // The web view is the only child of the content frame; the shadow records the URL it was
        // asked to load.
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(rules.getStringExtra(ANWebviewActivity.URL), shadowOf(web).getLastLoadedUrl());

        // The rules page offline (the mistake), or without an address.
        offline(true);
        Screens.open(rules);
        assertThat(dialogText(), containsString("Ops | " + detail.getString(R.string.networkMessage)));
        offline(false);
        // An intent with no URL extra brings the "URL não encontrada" dialog instead of a page.
        Screens.open(new Intent(detail, ANWebviewActivity.class));
        assertThat(dialogText(), containsString("URL não encontrada"));

        // Campaign 2 has no rules page; the ended campaign 3 shows its winners.
        row(home, SORTE).performClick();
        ANCampaignDetailActivity second = (ANCampaignDetailActivity) Screens.next();
        assertFalse(second.findViewById(R.id.button_campaigndetail_rules).isShown());
        // Filtering goes back on the home screen, which stays open under the details screens.
        filter(home, "Encerradas");
        assertTrue(Screens.waitFor(() -> titles(home).equals(Arrays.asList(NATAL))));
        row(home, NATAL).performClick();
        ANCampaignDetailActivity natal = (ANCampaignDetailActivity) Screens.next();
        assertEquals("Participou", text(natal, R.id.textview_campaigndetail_ribbon));
        assertThat(text(natal, R.id.textview_campaigndetail_winners), containsString("Ana P. (Botafogo)"));
        assertEquals(natal.getString(R.string.title_activity_anlist_invoices), text(natal, R.id.button_campaigndetail_invoices));
    }

    @Test
    public void joiningWithTermsNeedsTheBoxTickedThenConfirmsNotifiesOpensTheCameraAndRefreshes() {
        // `register` returns the new account's e-mail, which here serves as the login.
        ActivityController<ANHomeActivity> controller = home(register("1990-01-10", "SP", true), PASSWORD, null);
        ANHomeActivity home = controller.get();
        assertTrue(Screens.waitFor(() -> titles(home).size() == 2));
        assertEquals("Participar", text(row(home, CUPONS), R.id.button_campaign_send));

        row(home, CUPONS).findViewById(R.id.button_campaign_send).performClick();
        Intent terms = next();
        ANAcceptanceQuestionActivity acceptance = (ANAcceptanceQuestionActivity) Screens.open(terms);
        // The first tap is made with the box unticked: it must bring the terms dialog and keep the
        // screen open.
        acceptance.findViewById(R.id.button_acceptance_participate).performClick();
        assertThat(dialogText(), containsString("Termos da campanha"));
        assertFalse(acceptance.isFinishing());
        tap("Entendi");
        ((CheckBox) acceptance.findViewById(R.id.checkbox_acceptance_terms)).setChecked(true);
        acceptance.findViewById(R.id.button_acceptance_participate).performClick();
        // Hands the acceptance result to home the way Android would on return, which leads to the
        // confirm dialog.
        shadowOf(home).receiveResult(terms, shadowOf(acceptance).getResultCode(), shadowOf(acceptance).getResultIntent());

        assertTrue(Screens.waitFor(() -> dialogText().contains("Deseja participar da campanha?")));
        tap("Participar");
        Intent camera = next();
        assertEquals(ANMultCameraActivity.class.getName(), camera.getComponent().getClassName());
        // The join posts a notification; the first active one must name the campaign.
        NotificationManager notifications = home.getSystemService(NotificationManager.class);
        assertEquals("Você agora participa da campanha " + CUPONS + "!",
                shadowOf(notifications.getActiveNotifications()[0].getNotification()).getContentText());

        // Back from the camera, the list shows the new state.
        controller.pause().resume();
        assertTrue(Screens.waitFor(() -> "Enviar Notas".equals(text(row(home, CUPONS), R.id.button_campaign_send))));
        assertEquals("Participando", text(row(home, CUPONS), R.id.textview_campaign_ribbon));
    }

    @Test
    public void theCampaignQuestionFromTheDetailsNeedsAnAnswerWarnsOnTheWrongOneAndJoinsOnTheRightOne() {
        ANHomeActivity home = home(register("1985-03-02", "SP", true), PASSWORD, null).get();
        assertTrue(Screens.waitFor(() -> titles(home).size() == 2));
        row(home, SORTE).performClick();
        // Built by hand with `setup` rather than through `Screens.open`, so the test keeps the
        // controller it needs for `pause().resume()` later.
        ActivityController<ANCampaignDetailActivity> details = Robolectric.buildActivity(ANCampaignDetailActivity.class, next()).setup();
        details.get().findViewById(R.id.button_campaigndetail_invoices).performClick();

        Intent asked = next();
        ANQuestionParticipate question = (ANQuestionParticipate) Screens.open(asked);
        assertEquals("Em qual rede de farmácias esta promoção é válida?", text(question, R.id.textview_question_title));
        question.findViewById(R.id.button_question_confirm).performClick();
        // Confirming with no option picked gives a warning and nothing else.
        assertThat(dialogText(), containsString("Selecione uma das opções listadas"));

        ((RadioButton) question.findViewById(R.id.radiobutton_question_negative)).setChecked(true);
        question.findViewById(R.id.button_question_confirm).performClick();
        assertThat(dialogText(), containsString(question.getString(R.string.message_wronganswer)));
        // After a wrong answer, "Voltar" closes the warning and leaves the question open for
        // another try.
        tap("Voltar");
        assertFalse(question.isFinishing());

        ((RadioButton) question.findViewById(R.id.radiobutton_question_positive)).setChecked(true);
        question.findViewById(R.id.button_question_confirm).performClick();
        assertEquals(ANListInvoicesActivity.class.getName(), next().getComponent().getClassName());
        // The right answer opens the invoice list and finishes the question screen.
        assertTrue(question.isFinishing());

        // Back on the details, the join button has become the invoice list.
        shadowOf(details.get()).receiveResult(asked, shadowOf(question).getResultCode(), null);
        details.pause().resume();
        assertEquals(home.getString(R.string.title_activity_anlist_invoices), text(details.get(), R.id.button_campaigndetail_invoices));
    }

    @Test
    public void joiningIsRefusedForAnIncompleteProfileAMinorAnotherStateAndAnEndedCampaign() {
        // The account has no address or contact data (`complete` false), so its profile is
        // incomplete.
        ActivityController<ANHomeActivity> incompleteHome = home(register("1990-01-10", null, false), PASSWORD, null);
        ANHomeActivity incomplete = incompleteHome.get();
        assertTrue(Screens.waitFor(() -> titles(incomplete).size() == 2));
        row(incomplete, CUPONS).findViewById(R.id.button_campaign_send).performClick();
        assertTrue(Screens.waitFor(() -> dialogText().contains(incomplete.getString(R.string.message_incomplete_campaign))));
        tap("Completar cadastro");
        Intent profile = next();
        assertEquals(ANPersonUpdateActivity.class.getName(), profile.getComponent().getClassName());
        // The extra defaults to true when absent, so this passes only if the intent sets it
        // explicitly to false, meaning an existing person is being edited.
        assertFalse(profile.getBooleanExtra("com.ixvalio.antecipadosdk.ANPersonUpdateActivity.ACTION_NEW", true));
        // Removes the stored account and closes this home before the next account logs in.
        logout(incompleteHome);

        // `yearsAgo(17)` gives a birth date a few days short of 17 full years, so the person is
        // still under 18.
        ActivityController<ANHomeActivity> minorHome = home(register(yearsAgo(17), "SP", true), PASSWORD, null);
        ANHomeActivity minor = minorHome.get();
        assertTrue(Screens.waitFor(() -> titles(minor).size() == 2));
        row(minor, CUPONS).findViewById(R.id.button_campaign_send).performClick();
        assertTrue(Screens.waitFor(() -> dialogText().contains(minor.getString(R.string.message_ageofmajority))));
        logout(minorHome);

        // A complete profile in RJ, against the SP-only campaign.
        ANHomeActivity carioca = home(register("1980-07-07", "RJ", true), PASSWORD, null).get();
        assertTrue(Screens.waitFor(() -> titles(carioca).size() == 2));
        row(carioca, SORTE).findViewById(R.id.button_campaign_send).performClick();
        assertTrue(Screens.waitFor(() -> dialogText().contains("Esta campanha é exclusiva para moradores do estado SP.")));

        // A campaign that ended while its row was on screen.
        filter(carioca, "Encerradas");
        assertTrue(Screens.waitFor(() -> titles(carioca).equals(Arrays.asList(NATAL))));
        assertEquals("Encerrada", text(row(carioca, NATAL), R.id.button_campaign_send));
        row(carioca, NATAL).performClick();
        // The row click started the details screen; its intent carries the campaign, which is
        // taken straight from the extra without opening the screen.
        Campaign ended = next().getParcelableExtra(ANCampaignDetailActivity.CAMPAIGN);
        // A one-element array lets the anonymous callback set a value that the test thread then
        // reads.
        String[] refusal = new String[1];
        // Calls the join check directly with the ended campaign, as a row still on screen would
        // after the campaign ended. The callback records which answer came back.
        ANCampaignDetailActivity.canParticipateCampaign(carioca, ended, true, new CallbackCanParticipate() {
            @Override public void participating() { refusal[0] = "participating"; }
            @Override public void canParticipate(boolean can) { refusal[0] = "can " + can; }
            @Override public void canParticipate(boolean can, String message) { refusal[0] = message; }
        });
        assertTrue(Screens.waitFor(() -> refusal[0] != null));
        // The refusal must come with the expired-campaign message, not through `participating` or
        // the message-less overload.
        assertEquals(carioca.getString(R.string.message_expired_campaign), refusal[0]);
    }

    // ---- The way users get there ----------------------------------------------------------

    /**
     * Launcher → splash → SDK start-up, with location allowed; here is the device's last known
     * location, or null. Like a phone, each screen stops once another covers it.
     */
    public static ActivityController<? extends Activity> launch(Location here) {
        // Location permissions are granted before the splash starts, so start-up finds them
        // already allowed.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        if (here != null) shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(here);
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(IntroActivity.class).setup();
        // Follows each started activity until the app rests on login or home. Each `open` stops
        // the screen it covers. If a screen starts nothing, `next` fails the test.
        while (!(screen.get() instanceof ANLoginActivity || screen.get() instanceof ANHomeActivity)) {
            screen = open(next(), screen);
        }
        return screen;
    }

    /** The home screen after logging in through the login screen (no login: as a visitor). */
    public static ActivityController<ANHomeActivity> home(String login, String password, Location here) {
        // If launch lands straight on home, the login and password arguments are ignored and that
        // home is returned as it is.
        ActivityController<? extends Activity> screen = launch(here);
        if (screen.get() instanceof ANLoginActivity) {
            ANLoginActivity form = (ANLoginActivity) screen.get();
            if (login == null) {
                form.findViewById(R.id.button_login_visit).performClick();
            } else {
                ((TextInputLayout) form.findViewById(R.id.inputlayout_login_username)).getEditText().setText(login);
                ((TextInputLayout) form.findViewById(R.id.inputlayout_login_password)).getEditText().setText(password);
                form.findViewById(R.id.button_login_login).performClick();
            }
            // The home the login or the visitor button starts goes through `open`, which registers
            // it in `HOMES`.
            screen = open(next(), screen);
        }
        // Unchecked cast. It holds because the launch loop stops only on login or home, and the
        // login branch then opens the next screen.
        return (ActivityController<ANHomeActivity>) screen;
    }

    /** A home screen; the open ones close first when the intent says CLEAR_TOP, as it does after a login. */
    static ActivityController<ANHomeActivity> openHome(Intent intent) {
        // A CLEAR_TOP intent ends the home screens already open, as Android would clear them off
        // the stack.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) closeHomes();
        ActivityController<ANHomeActivity> home = Robolectric.buildActivity(ANHomeActivity.class, intent).setup();
        // Tracked so that `closeHomes` can destroy it at the end of the test or on the next
        // CLEAR_TOP.
        HOMES.add(home);
        return home;
    }

    /**
     * Static, so it is shared by every test in the run; `closeHomes` empties it after each test.
     */
    private static final List<ActivityController<? extends Activity>> HOMES = new ArrayList<>();

    /** Closes the home screens opened, as a new home (CLEAR_TOP) or the end of the process does. */
    public static void closeHomes() {
        for (ActivityController<? extends Activity> home : HOMES) {
            // Homes already destroyed elsewhere, for example by `logout`, are skipped, since
            // driving a destroyed controller through pause would fail.
            if (!home.get().isDestroyed()) home.pause().stop().destroy();
        }
        HOMES.clear();
    }

    /**
     * Stops the covered screen first, as a phone does once another screen is on top. Home intents
     * go through `openHome` so they are tracked. Any other class is built from the component name
     * and set up.
     */
    private static ActivityController<? extends Activity> open(Intent intent, ActivityController<? extends Activity> covered) {
        covered.pause().stop();
        if (intent.getComponent().getClassName().equals(ANHomeActivity.class.getName())) return openHome(intent);
        try {
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        } catch (ClassNotFoundException e) {
            // A component naming a class that does not exist fails the test rather than returning
            // null.
            throw new AssertionError(e);
        }
    }

    /**
     * Destroys the home without a CLEAR_TOP intent, so it stays in `HOMES`; `closeHomes` later
     * skips it because it is already destroyed.
     */
    private static void logout(ActivityController<ANHomeActivity> home) {
        // What "Sair" does: the stored account goes and the home closes.
        com.ixvalio.antecipadosdk.Model.User.logout();
        home.pause().stop().destroy();
    }

    static Intent next() {
        // The array carries the dequeued intent out of the wait lambda. `getNextStartedActivity`
        // removes what it returns, so each started activity is handed out once.
        Intent[] started = new Intent[1];
        assertTrue("nothing started", Screens.waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null));
        return started[0];
    }

    public static void offline(boolean offline) {
        ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // Having no active network is what the app sees as offline.
        if (offline) shadowOf(manager).setActiveNetworkInfo(null);
        else shadowOf(manager).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
    }

    /** A new account on the replacement servers, with a new valid CPF; complete ones reach 86%. */
    static String register(String birthDate, String state, boolean complete) {
        // A fresh CPF each call makes the login, e-mail and document unique, so repeated
        // registrations do not collide on the server.
        String cpf = newCpf();
        UserRequest user = new UserRequest();
        user.setDocumentNumber(cpf);
        user.setName("Teste " + cpf);
        user.setEmail("u" + cpf + "@example.com");
        user.setPassword(PASSWORD);
        // The domain is set to the app's package name.
        user.setDomain("com.ixvalio.antecipado");
        try {
            // The date must be in yyyy-MM-dd form. A parse failure, like a failed registration,
            // becomes an `AssertionError` below.
            user.setBirthDate(new SimpleDateFormat("yyyy-MM-dd").parse(birthDate));
            // Only complete accounts get the second document, phone, gender, marital status and
            // address; with `complete` false the state argument goes unused.
            if (complete) {
                user.setOtherDocument("12345678");
                user.setPhone("11912345678");
                user.setGender(EnumGender.FEMALE);
                user.setMaritalStatus(EnumMaritalStatus.SINGLE);
                Address address = new Address();
                address.setZipCode("01001-000");
                address.setStreet("Praça da Sé");
                address.setNeighborhood("Sé");
                address.setCity("SP".equals(state) ? "São Paulo" : "Rio de Janeiro");
                address.setState(state);
                user.setAddress(address);
            }
            // Registers with an empty JPEG body as the picture; any response other than 2xx fails
            // the test.
            assertTrue(AntecipadoNewService.getUserAPI(RuntimeEnvironment.getApplication())
                    .registerUser(user, RequestBody.create(MediaType.parse("image/jpeg"), new byte[0])).execute().isSuccessful());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // Built exactly as the e-mail set above, so the caller can log in with it.
        return "u" + cpf + "@example.com";
    }

    private static String newCpf() {
        Random random = new Random();
        int[] d = new int[11];
        // Nine random digits; the loop below appends two check digits.
        for (int i = 0; i < 9; i++) d[i] = random.nextInt(10);
        for (int n = 9; n < 11; n++) {
            int sum = 0;
            // Each digit is weighted from `n+1` down to 2, so the first pass uses weights 10..2
            // over 9 digits and the second uses 11..2 over 10. For 123456789 the first sum is 210,
            // and 2100 % 11 = 10, which becomes 0 after % 10. The second sum is 255, and 2550 % 11
            // = 9, giving 12345678909.
            for (int i = 0; i < n; i++) sum += d[i] * (n + 1 - i);
            d[n] = sum * 10 % 11 % 10;
        }
        StringBuilder cpf = new StringBuilder();
        for (int digit : d) cpf.append(digit);
        return cpf.toString();
    }

    private static String yearsAgo(int years) {
        // Years are taken as 365 days, so the date falls a few leap days after the real
        // anniversary. The long literal keeps the product from overflowing int.
        return new SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(System.currentTimeMillis() - years * 365L * 24 * 3600 * 1000));
    }

    // ---- What users see and touch --------------------------------------------------------

    public static List<String> titles(Activity home) {
        RecyclerView list = home.findViewById(R.id.recyclerview_campaign_list);
        List<String> titles = new ArrayList<>();
        // A hidden list, as when the empty message shows, counts as having no titles.
        if (!list.isShown()) return titles;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            // Positions without a laid-out holder come out as null, so the comparisons rely on a
            // screen tall enough to lay out every row.
            titles.add(holder == null ? null : text(holder.itemView, R.id.textview_campaign_title));
        }
        return titles;
    }

    static View row(Activity home, String title) {
        RecyclerView list = home.findViewById(R.id.recyclerview_campaign_list);
        // Only attached children are searched; a row scrolled out of view is not found. The error
        // lists the titles it did see.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (title.equals(text(list.getChildAt(i), R.id.textview_campaign_title))) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + title + " in " + titles(home));
    }

    static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void filter(ANHomeActivity home, String choice) {
        home.findViewById(R.id.floatingactionbutton_campaign_filter).performClick();
        Screens.idle(100);
        tap(choice);
    }

    /** Pulls the list down by about a third of the screen. */
    private static void pull(ANHomeActivity home) {
        View swipe = home.findViewById(R.id.swipeRefreshLayout_campaign_refresh);
        // A pull started while the spinner is already turning would not start a refresh, so this
        // fails early with a clear message.
        assertFalse("a turning spinner takes no pull", ((SwipeRefreshLayout) swipe).isRefreshing());
        long t = SystemClock.uptimeMillis();
        float x = swipe.getWidth() / 2f;
        // Touch down 20 px from the top, then ten moves of 60 px, 20 ms apart, then release at 620
        // px after 220 ms: a 600 px drag.
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 20, 0));
        for (int i = 1; i <= 10; i++) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, 20 + i * 60, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x, 620, 0));
        // The spinner then tells the list when its animation ends; nothing draws frames here.
        assertTrue(((SwipeRefreshLayout) swipe).isRefreshing());
        try {
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // Gives the refresh or the offline warning time to finish before the caller checks.
        Screens.idle(300);
    }

    /** The texts of the dialog on top, joined by " | ". */
    public static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<String> texts = new ArrayList<>();
        // With no dialog showing, the result is an empty string, so `contains` checks then fail
        // rather than throw.
        if (dialog != null && dialog.isShowing()) collect(dialog.getWindow().getDecorView(), texts);
        return String.join(" | ", texts);
    }

    /** Taps the button or list entry with this label in the dialog on top. */
    public static void tap(String label) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("no dialog for " + label, dialog != null && dialog.isShowing());
        View view = find(dialog.getWindow().getDecorView(), label);
        assertNotNull(label + " not in " + dialogText(), view);
        // List entries must be clicked through their adapter view so that its item listener fires;
        // plain buttons take `performClick`.
        if (view.getParent() instanceof AdapterView) {
            AdapterView<?> items = (AdapterView<?>) view.getParent();
            items.performItemClick(view, items.getPositionForView(view), 0);
        } else {
            view.performClick();
        }
        Screens.idle(100);
    }

    private static View find(View view, String label) {
        // Labels are compared ignoring case, depth-first, and the first match wins. Hidden views
        // are searched too, unlike in `collect`.
        if (view instanceof TextView && label.equalsIgnoreCase(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), label);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void collect(View view, List<String> texts) {
        // A hidden view is skipped with all its children, so only text the user can see is
        // gathered. Empty TextViews add nothing.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
