/*
 * Drives the SDK's public entry points the way a host app would, under Robolectric, after
 * ReplacementServers.start() has run for each test. Each test triggers one public call:
 * Builder.build().start(), a static or instance method of AntecipadoAccount,
 * ANTutorialActivity.initTutorial, or an UploadServiceBroadcastReceiver. It then checks what
 * follows: the screens reached through Screens, the intents started, view visibility, drawables
 * and default shared preferences, read through Robolectric shadows. Host and TestUsers supply the
 * builder, the launch and the sign-in, so most tests start from a login or home screen. The
 * private helpers at the end build upload status broadcasts, deliver them followed by a short
 * idle, and read back which resource an ImageView's drawable came from.
 */
package com.ixvalio.antecipadosdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.ixvalio.antecipado.AppTestRunner;
import com.ixvalio.antecipado.GCMNotification.PushService;
import com.ixvalio.antecipado.ReplacementServers;
import com.ixvalio.antecipado.Screens;
import com.ixvalio.antecipadosdk.Activity.ANIntroActivity;
import com.ixvalio.antecipadosdk.Activity.ANLoginActivity;
import com.ixvalio.antecipadosdk.Activity.Tutorial.ANTutorialActivity;
import com.ixvalio.antecipadosdk.Background.UploadServiceBroadcastReceiver;
import com.ixvalio.antecipadosdk.Enums.EnumTutorialType;
import com.ixvalio.antecipadosdk.Model.API.UserAPI.UserRequest;
import com.ixvalio.antecipadosdk.Model.User;
import com.ixvalio.antecipadosdk.PreConfig.LoadUserActivity;
import com.ixvalio.antecipadosdk.Services.API.UserAPI;
import com.ixvalio.antecipadosdk.Services.AntecipadoNewService;
import com.ixvalio.antecipadosdk.Utils.ANWebviewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** What a host app calls: Antecipado.Builder and its options, AntecipadoAccount, the tutorial and the upload receiver. */
@RunWith(AppTestRunner.class)
public class PublicSdkTest {

    /**
     * The Robolectric application, used to see intents started outside any activity, to grant
     * permissions and to read default shared preferences.
     */
    private Application app;

    @Before
    public void setUp() {
        // Called before the application is fetched and before any test body, because most tests
        // reach the SDK's network calls either directly or through the screens they open.
        ReplacementServers.start();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void builderOptionsReachTheScreensThatReadThem() {
        // Resolved from the same resource the builder is given, so the FAQ icon's tint below can
        // be compared against the exact color value.
        int color = app.getResources().getColor(R.color.icons_color);
        // Sets values that later assertions check: the background on the splash, the login logo
        // and hidden visitor button on login, and the title, up flag, tabs and person buttons on
        // home. The icon color and the local FAQ URI are checked on the options page.
        Host.builder().setHomeTitle("Clube Boa Compra").setBackgroundRes(R.drawable.antecipado_no_cover)
                .setLogoAntecipadoRes(R.drawable.logo_antecipado_about).setLogoAntecipadoLoginRes(R.drawable.logo_landscape)
                .setHideButtonVisitorLogin(true).setDisplayHomeAsUpEnabled(false).setIconsColorRes(R.color.icons_color)
                .setAllowChangePassword(false).setAllowChangeEmail(false).setAllowLoggoutPerson(false).setShowQRCode(true)
                .setFaqUri("http://127.0.0.1:8089/files/faq.html").build().start();

        // No location: the splash asks for no permission and shows the host's background.
        Activity load = Screens.next();
        assertTrue(load instanceof LoadUserActivity);
        assertNull(shadowOf(load).getLastRequestedPermission());
        // resId reads the resource the drawable was created from, so the background is matched by
        // resource id rather than by pixels.
        assertEquals(R.drawable.antecipado_no_cover, resId((ImageView) load.findViewById(R.id.imageview_loaduser_background)));
        // Any screens between the splash and login are skipped; the loop has no bound, so it
        // relies on the login screen eventually appearing.
        Activity login = Screens.next();
        while (!(login instanceof ANLoginActivity)) login = Screens.next();
        // The login logo comes from setLogoAntecipadoLoginRes here, while the next test shows the
        // fallback when only setLogoAntecipadoRes is set.
        assertEquals(R.drawable.logo_landscape, resId((ImageView) login.findViewById(R.id.imageview_login_logo)));
        assertEquals(View.GONE, login.findViewById(R.id.button_login_facebook).getVisibility());
        // setHideButtonVisitorLogin(true) hides the visitor button; in the next test, without that
        // call, it stays visible.
        assertEquals(View.GONE, login.findViewById(R.id.button_login_visit).getVisibility());

        // Host.login signs in as Maria on this login screen and returns the home activity that
        // opens.
        Activity home = Host.login(login, Host.MARIA, Host.MARIA_PASSWORD);
        assertEquals("Clube Boa Compra", home.getTitle().toString());
        // Masking with DISPLAY_HOME_AS_UP yields 0 only when that flag is cleared, which is what
        // setDisplayHomeAsUpEnabled(false) should produce.
        assertEquals(0, ((AppCompatActivity) home).getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        // Two pages here against one in the next test, where setAllowEditPerson(false) is the
        // difference between the two builders.
        assertEquals(2, ((ViewPager) home.findViewById(R.id.viewpager_home)).getAdapter().getCount());
        assertEquals(View.VISIBLE, home.findViewById(R.id.button_personinfo_edit).getVisibility());
        // The QR code button follows setShowQRCode(true); edit stays visible because editing is
        // not disabled on this builder.
        assertEquals(View.VISIBLE, home.findViewById(R.id.button_personinfo_qrcode).getVisibility());
        // Password change, e-mail change and exit are each hidden by one of the setAllow... false
        // calls, and the Facebook button is hidden as well.
        for (int hidden : new int[]{R.id.button_personinfo_changepassword, R.id.button_personinfo_changeemail,
                R.id.button_personinfo_exit, R.id.button_personinfo_facebook}) {
            assertEquals(View.GONE, home.findViewById(hidden).getVisibility());
        }

        // Menu.FIRST opens the options page, and the idle gives that action time to put its views
        // in place before the FAQ button is looked up.
        shadowOf(home).clickMenuItem(Menu.FIRST);
        Screens.idle(100);
        Button faq = home.findViewById(R.id.button_options_faq);
        // PorterDuffColorFilter compares both color and mode, so this checks that the icon was
        // tinted SRC_IN with the builder's icon color.
        assertEquals(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN), faq.getCompoundDrawables()[0].getColorFilter());
        faq.performClick();
        // The click opens the SDK's own ANWebviewActivity from home, carrying the builder's URI in
        // the URL extra.
        Intent web = shadowOf(home).getNextStartedActivity();
        assertEquals(ANWebviewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://127.0.0.1:8089/files/faq.html", web.getStringExtra(ANWebviewActivity.URL));
    }

    @Test
    public void withoutEditingTheHomeHasOnlyCampaignsAndUnsetOptionsKeepTheirDefaults() {
        // Host.start follows the app to the requested screen type. Only the main logo, a ban on
        // editing and an empty FAQ URI are set, so every other option keeps its default.
        Activity login = Host.start(Host.builder().setLogoAntecipadoRes(R.drawable.logo_antecipado_about)
                .setAllowEditPerson(false).setFaqUri(""), ANLoginActivity.class);
        // With no separate login logo set, the login screen falls back to the logo given to
        // setLogoAntecipadoRes.
        assertEquals(R.drawable.logo_antecipado_about, resId((ImageView) login.findViewById(R.id.imageview_login_logo)));
        assertEquals(View.GONE, login.findViewById(R.id.button_login_facebook).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.button_login_visit).getVisibility());

        Activity home = Host.login(login, Host.MARIA, Host.MARIA_PASSWORD);
        // With editing disallowed, the home pager holds a single page.
        assertEquals(1, ((ViewPager) home.findViewById(R.id.viewpager_home)).getAdapter().getCount());
        shadowOf(home).clickMenuItem(Menu.FIRST);
        Screens.idle(100);
        home.findViewById(R.id.button_options_faq).performClick();
        // An empty FAQ URI is treated as unset, so the webview receives the SDK's default FAQ
        // address.
        assertEquals("https://www.antecipado.com.br/faq", shadowOf(home).getNextStartedActivity().getStringExtra(ANWebviewActivity.URL));
    }

    @Test
    public void buildRefusesMissingOrBlankCredentials() {
        // Mistake: the host forgets the secret, or leaves the id blank.
        for (Antecipado.Builder builder : new Antecipado.Builder[]{
                Host.builder().setApplicationSecret(null), Host.builder().setApplicationId("  ")}) {
            // Each builder carries exactly one fault, a null secret or a whitespace-only id, so
            // each is refused on its own.
            try {
                builder.build();
                fail("built without credentials");
            } catch (IllegalArgumentException expected) {
                // build() must throw before anything is started on the application, so no activity
                // intent may be waiting.
                assertNull(shadowOf(app).getNextStartedActivity());
            }
        }
    }

    @Test
    public void accountCallsFollowTheLoginState() {
        // A bare activity acts as the host screen while nobody is logged in.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        assertFalse(AntecipadoAccount.isLogged());
        // When logged out, forceLoging returns false and starts the login screen with the extra
        // force set to true; the checks below read that intent.
        assertFalse(AntecipadoAccount.forceLoging(host));
        Intent login = shadowOf(host).getNextStartedActivity();
        assertEquals(ANLoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("force", false));

        // The splash's push service has stored the device token; the home registers it for Maria.
        Robolectric.buildIntentService(PushService.class, new Intent()).create().handleIntent();
        Activity home = Host.loginMaria();
        assertTrue(AntecipadoAccount.isLogged());
        // Once logged in, forceLoging returns true and starts nothing, as the null next intent
        // confirms.
        assertTrue(AntecipadoAccount.forceLoging(home));
        assertNull(shadowOf(home).getNextStartedActivity());

        // As the SDK's own exit button does, the screen that logs out closes itself.
        new AntecipadoAccount(home).logout();
        home.finish();
        // Logout clears both the login state and the device token stored under tokenDevice in the
        // default preferences.
        assertFalse(AntecipadoAccount.isLogged());
        assertNull(PreferenceManager.getDefaultSharedPreferences(app).getString("tokenDevice", null));
        // The screen that opens after logout is the intro.
        assertTrue(Screens.next() instanceof ANIntroActivity);
        // The push unregistration is only seen in its log line under the PushRegistration tag, so
        // the test waits for the success message instead of checking at once.
        assertTrue(Screens.waitFor(() -> ShadowLog.getLogsForTag("PushRegistration").stream().anyMatch(l -> l.msg.equals("Push unregister success (1)"))));
    }

    @Test
    public void profileRefreshKeepsTheServerProfileAndThePhoto() throws IOException {
        // A person with a profile photo, whose name another phone has since changed on the server.
        UserRequest person = TestUsers.basicRequest();
        // The user is registered with a photo so the refresh has one to download; the CPF it
        // returns is the login name.
        String cpf = TestUsers.register(person, TestUsers.photoPng()).getDocumentNumber();
        UserAPI users = AntecipadoNewService.getUserAPI(app);
        Activity home = TestUsers.login(cpf, TestUsers.PASSWORD);
        person.setName("Nome Trocado");
        // Renaming through the user API directly leaves the account stored on the phone with the
        // old name.
        assertTrue(users.updateUser(person, null).execute().isSuccessful());

        // updateProfileUser first asks for storage, then stores the server's profile and the photo.
        AntecipadoAccount.updateProfileUser(home);
        // Without storage permission, the call stops at the permission request, identified by
        // ACCOUNT_REQUEST_PERMISSION.
        assertEquals(AntecipadoAccount.ACCOUNT_REQUEST_PERMISSION, shadowOf(home).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.INTERNET);
        AntecipadoAccount.updateProfileUser(home);
        // Both the photo and the new name arrive asynchronously; the test waits until both are
        // present in User.getAccount().
        assertTrue(Screens.waitFor(() -> User.getAccount().photo != null && "Nome Trocado".equals(User.getAccount().getName())));
        // The extra idle and second check make sure no later write of the stored account brings
        // the old name back.
        Screens.idle(500);
        assertEquals("Nome Trocado", User.getAccount().getName());
    }

    @Test
    public void anInactiveUserIsToldAndLoggedOut() {
        Activity home = Host.loginMaria();
        // The account on this phone has since been deactivated on the server: João's stands in for it.
        User account = User.getAccount();
        account.userID = "2";
        // The changed id is saved, not only set in memory, before the active check runs.
        account.save();

        AntecipadoAccount.userIsActive(home);
        // userIsActive reports through a dialog shown after the server answers, hence the wait for
        // a showing dialog.
        assertTrue(Screens.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.message_checkuser_invalid), shadowOf(dialog).getMessage().toString());
        dialog.dismiss();
        // Dismissing the dialog is what leads to logout, the finishing of home and the start of
        // the intro screen; the idle lets that run before the checks.
        Screens.idle(100);
        assertFalse(AntecipadoAccount.isLogged());
        assertTrue(home.isFinishing());
        assertEquals(ANIntroActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void eachTutorialIsShownOnce() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Coupon and electronic tutorials each open once, carrying their type in the TUTORIALTYPE
        // extra.
        for (EnumTutorialType type : new EnumTutorialType[]{EnumTutorialType.TUTORIAL_TYPE_COUPON, EnumTutorialType.TUTORIAL_TYPE_ELETRONIC}) {
            ANTutorialActivity.initTutorial(host, type);
            Activity tutorial = Screens.next();
            assertTrue(tutorial instanceof ANTutorialActivity);
            assertEquals(type, tutorial.getIntent().getSerializableExtra(ANTutorialActivity.TUTORIALTYPE));
            // A second call with the same type must start nothing; the idle gives any started
            // screen time to appear before the check.
            ANTutorialActivity.initTutorial(host, type);
            Screens.idle(300);
            assertNull(shadowOf(app).getNextStartedActivity());
        }
        // The camera tutorial is never opened from here.
        ANTutorialActivity.initTutorial(host, EnumTutorialType.TUTORIAL_TYPE_CAMERA);
        Screens.idle(300);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void uploadReceiverHearsTheServiceUntilUnregistered() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> heard = new ArrayList<>();
        // Each callback appends one line of text, so the list records which callback ran, with
        // what values, in delivery order.
        UploadServiceBroadcastReceiver receiver = new UploadServiceBroadcastReceiver() {
            @Override public void onInserted(long id) { heard.add("inserted " + id); }
            @Override public void onProgress(long id, int progress) { heard.add("progress " + id + " " + progress); }
            @Override public void onCompleted(long id, int code, String message) { heard.add("completed " + id + " " + code + " " + message); }
            @Override public void onError(long id, String exception) { heard.add("error " + id + " " + exception); }
        };
        receiver.register(host);
        // Status 0 to 3 select inserted, progress, completed and error, each reading the id plus
        // the extras it needs.
        broadcast(status(0).putExtra("id", 7L));
        broadcast(status(1).putExtra("id", 7L).putExtra("progress", 40));
        broadcast(status(2).putExtra("id", 7L).putExtra("serverResponseCode", 200).putExtra("serverResponseMessage", "Nota enviada"));
        broadcast(status(3).putExtra("id", 8L).putExtra("errorException", "Falha no envio"));
        // Mistake: another action on the same receiver is ignored.
        broadcast(new Intent("com.ixvalio.outra.acao").putExtra("status", 2));
        assertEquals(List.of("inserted 7", "progress 7 40", "completed 7 200 Nota enviada", "error 8 Falha no envio"), heard);

        // unregister uses the same host activity that register used.
        receiver.unregister(host);
        broadcast(status(0).putExtra("id", 9L));
        // The inserted broadcast sent after unregistering adds nothing, so the list stays at its
        // four entries.
        assertEquals(4, heard.size());
    }

    /**
     * Builds the upload service's status broadcast on its action; callers add the id and the
     * extras for that status.
     */
    private static Intent status(int status) {
        return new Intent("com.ixvalio.antecipadosdk.campaignuploadservice.broadcast.status").putExtra("status", status);
    }

    /**
     * Sends through the application and then idles briefly, so the receiver has run before the
     * caller checks what it heard.
     */
    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        Screens.idle(10);
    }

    /**
     * Fails first if the view has no drawable, then returns the resource id that drawable was
     * created from.
     */
    private static int resId(ImageView view) {
        assertNotNull(view.getDrawable());
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }
}
