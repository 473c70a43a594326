/*
 * Robolectric journeys through the login screen: empty and wrong credentials, an inactive account,
 * the retry choices, password recovery, visitor mode and logout. Every test starts the replacement
 * servers with location granted, so openLogin reaches login without stopping on the permission
 * question. Screens.leave closes whatever is left. The static helpers are package-visible so other
 * tests can reuse them. retry reads and answers the support-library dialog shown after a failed
 * login.
 */
package com.ixvalio.antecipadosdk.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.support.design.widget.TextInputLayout;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvalio.antecipado.AppTestRunner;
import com.ixvalio.antecipado.GCMNotification.PushService;
import com.ixvalio.antecipado.IntroActivity;
import com.ixvalio.antecipado.ReplacementServers;
import com.ixvalio.antecipado.Screens;
import com.ixvalio.antecipadosdk.Model.User;
import com.ixvalio.antecipadosdk.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** J4, J6, J8, J31: the login screen the app opens at start, and what leads on from it. */
@RunWith(AppTestRunner.class)
public class AccountJobsTest {

    @Before
    public void setUp() {
        ReplacementServers.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void tearDown() {
        Screens.leave();
    }

    /** Launcher → splash → SDK start → login, as a user with no account sees it. */
    static Activity openLogin() {
        // After the splash, the app opens two screens before login, so two Screens.next calls pass
        // over them.
        Robolectric.buildActivity(IntroActivity.class).setup();
        Screens.next();
        Screens.next();
        Activity login = Screens.next();
        assertTrue(login instanceof ANLoginActivity);
        return login;
    }

    static void type(Activity screen, int inputLayout, String text) {
        ((TextInputLayout) screen.findViewById(inputLayout)).getEditText().setText(text);
    }

    static String text(Activity screen, int inputLayout) {
        // Reads the EditText inside the TextInputLayout as plain text.
        return ((TextInputLayout) screen.findViewById(inputLayout)).getEditText().getText().toString();
    }

    static String error(Activity screen, int inputLayout) {
        // Null when the layout shows no error.
        CharSequence error = ((TextInputLayout) screen.findViewById(inputLayout)).getError();
        return error == null ? null : error.toString();
    }

    static void click(Activity screen, int view) {
        screen.findViewById(view).performClick();
        // Idles with no delay, so work posted by the click runs before the test goes on.
        Screens.idle(0);
    }

    /** The latest platform dialog, not a loader, once it is showing and differs from the given one. */
    static AlertDialog dialogAfter(Dialog previous) {
        // ProgressDialog extends AlertDialog, so loaders are excluded. previous is compared by
        // identity and may be null, which accepts any dialog.
        assertTrue(Screens.waitFor(() -> {
            AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
            return latest != null && latest != previous && latest.isShowing() && !(latest instanceof ProgressDialog);
        }));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    /** The login failure dialog: its title and its four choices; picks the given one. */
    private static String retry(Activity login, int choice) {
        // This dialog comes from the support library, which ShadowAlertDialog does not track, so
        // it is found through ShadowDialog.
        assertTrue(Screens.waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog));
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = dialog.getListView();
        // Builds the title first, then each list item after " | ", giving a line such as "title |
        // Tentar novamente | Cancelar".
        StringBuilder text = new StringBuilder(((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText());
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            text.append(" | ").append(items.getAdapter().getItem(i));
        }
        // A real item view from the adapter is passed so the click listener sees the chosen row;
        // position and id are both the choice. The returned text was read before the click.
        items.performItemClick(items.getAdapter().getView(choice, null, items), choice, choice);
        Screens.idle(0);
        return text.toString();
    }

    @Test
    public void wrongPasswordOffersRetryThenTheRightOneOpensHome() {
        Activity login = openLogin();
        type(login, R.id.inputlayout_login_username, "maria.teste@example.com");
        type(login, R.id.inputlayout_login_password, "senha12");
        click(login, R.id.button_login_login);
        // The username was given as an email, so the second choice offers a retry with CPF.
        assertEquals("Usuário e/ou senha inválidos.\nO que deseja fazer? | Tentar novamente | Tentar novamente com CPF"
                + " | Esqueci minha senha | Cancelar", retry(login, 0));
        // "Tentar novamente" empties the password and keeps the username.
        assertEquals("", text(login, R.id.inputlayout_login_password));

        type(login, R.id.inputlayout_login_password, "senha123");
        click(login, R.id.button_login_login);
        assertTrue(Screens.next() instanceof ANHomeActivity);
        // The login screen finishes itself once home opens.
        assertTrue(login.isFinishing());
        // The stored account carries the document as digits only, although the login used the
        // email.
        assertEquals("39053344705", User.getAccount().getDocument());
        assertEquals("senha123", User.getAccount().getPassword());
    }

    @Test
    public void emptyFieldsInactiveAccountAndTheOtherRetryChoices() {
        Activity login = openLogin();
        // With both fields empty, each gets its own error and a toast sums them up.
        click(login, R.id.button_login_login);
        assertEquals("Informe seu CPF/Email", error(login, R.id.inputlayout_login_username));
        assertEquals("Informe sua senha", error(login, R.id.inputlayout_login_password));
        assertEquals("Informe os dados corretamente", ShadowToast.getTextOfLatestToast());

        type(login, R.id.inputlayout_login_username, "529.982.247-25");
        type(login, R.id.inputlayout_login_password, "inativo123");
        click(login, R.id.button_login_login);
        AlertDialog inactive = dialogAfter(null);
        // An inactive account gets a message dialog instead of the retry list, and no account is
        // kept.
        assertEquals(login.getString(R.string.message_checkuser_invalid), message(inactive));
        assertNull(User.getAccount());

        type(login, R.id.inputlayout_login_password, "errada");
        click(login, R.id.button_login_login);
        // With a CPF as username, the second choice offers a retry with EMAIL and clears the
        // username.
        assertTrue(retry(login, 1).contains("Tentar novamente com EMAIL"));
        assertEquals("", text(login, R.id.inputlayout_login_username));

        type(login, R.id.inputlayout_login_username, "maria.teste@example.com");
        type(login, R.id.inputlayout_login_password, "errada");
        click(login, R.id.button_login_login);
        // The third choice, "Esqueci minha senha", opens the recovery screen, which goes on to the
        // success screen with the typed username.
        retry(login, 2);
        Activity forget = Screens.next();
        assertTrue(forget instanceof ANForgetPasswordActivity);
        assertTrue(Screens.next() instanceof ANSuccessActivity);
        assertNull(User.getAccount());
    }

    @Test
    public void forgottenPasswordByTypedCpfEndsOnTheSuccessScreenBackToLogin() {
        Activity login = openLogin();
        type(login, R.id.inputlayout_login_username, "390.533.447-05");
        // The CPF typed on the login screen is carried over to the recovery screen, which sends it
        // without further input.
        click(login, R.id.textview_login_forgotpassoword);
        assertTrue(Screens.next() instanceof ANForgetPasswordActivity);
        Activity success = Screens.next();
        assertTrue(success instanceof ANSuccessActivity);
        // The email on record comes back masked in the success message.
        assertEquals("Enviamos as instruções para criar uma nova senha para ma****@example.com.",
                ((TextView) success.findViewById(R.id.textview_success_message)).getText().toString());
        click(success, R.id.button_success_continue);
        assertTrue(Screens.next() instanceof ANLoginActivity);
        // Continue returns to login and closes the success screen.
        assertTrue(success.isFinishing());
    }

    @Test
    public void forgottenPasswordChecksCpfEmailAndUnknownUser() {
        click(openLogin(), R.id.textview_login_forgotpassoword);
        Activity forget = Screens.next();
        EditText email = forget.findViewById(R.id.edittext_forget_email);
        EditText document = forget.findViewById(R.id.edittext_forget_document);
        // With nothing typed, the screen shows a dialog rather than a field error.
        click(forget, R.id.button_forget_send);
        AlertDialog empty = dialogAfter(null);
        assertEquals("Informe um Email ou CPF válido.", message(empty));

        // Too short for a CPF.
        document.setText("00");
        click(forget, R.id.button_forget_send);
        assertEquals("CPF Inválido", document.getError().toString());

        // Well-formed, but all-equal digits are still refused.
        document.setText("111.111.111-11");
        click(forget, R.id.button_forget_send);
        assertEquals("CPF Inválido", document.getError().toString());

        document.setText("");
        // An address with no dot after the @ is refused here.
        email.setText("maria@example");
        click(forget, R.id.button_forget_send);
        assertEquals("Email Inválido", email.getError().toString());

        email.setText("");
        // A CPF that passes the checks but has no user behind it. dialogAfter(empty) makes sure a
        // new dialog is read, and the screen stays open.
        document.setText("752.908.136-59");
        click(forget, R.id.button_forget_send);
        assertEquals(forget.getString(R.string.message_user_not_found), message(dialogAfter(empty)));
        assertFalse(forget.isFinishing());
    }

    /** Logs Maria in on the login screen; answers home. */
    static Activity logIn(Activity login) {
        // Uses the seeded account's CPF and password, the same pair the start tests log in with.
        type(login, R.id.inputlayout_login_username, "390.533.447-05");
        type(login, R.id.inputlayout_login_password, "senha123");
        click(login, R.id.button_login_login);
        Activity home = Screens.next();
        assertTrue(home instanceof ANHomeActivity);
        return home;
    }

    @Test
    public void visitorSeesOnlyCampaignsAndIsSentToLoginToJoinOne() {
        click(openLogin(), R.id.button_login_visit);
        Activity home = Screens.next();
        assertTrue(home instanceof ANHomeActivity);
        // A visitor's home pager has one page; after a login it has two.
        assertEquals(1, ((ViewPager) home.findViewById(R.id.viewpager_home)).getAdapter().getCount());
        RecyclerView list = home.findViewById(R.id.recyclerview_campaign_list);
        assertTrue(Screens.waitFor(() -> list.getChildCount() > 0));
        TextView join = list.getChildAt(0).findViewById(R.id.button_campaign_send);
        assertEquals("Participar", join.getText().toString());
        // "Participar" on a visitor's campaign card sends the visitor to login.
        join.performClick();

        Activity login = Screens.next();
        assertTrue(login instanceof ANLoginActivity);
        // A login screen opened this way carries force=true and shows its action bar.
        assertTrue(login.getIntent().getBooleanExtra("force", false));
        assertTrue(((ANLoginActivity) login).getSupportActionBar().isShowing());
        home = logIn(login);
        assertEquals(2, ((ViewPager) home.findViewById(R.id.viewpager_home)).getAdapter().getCount());
    }

    @Test
    public void logoutClearsTheAccountUnregistersPushAndReturnsToLogin() {
        Robolectric.buildActivity(IntroActivity.class).setup();
        // IntroActivity starts the push service. Running it by hand saves a device token before
        // the login.
        Intent push = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildIntentService(PushService.class, push).create().handleIntent();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        assertTrue(preferences.getString("tokenDevice", null) != null);
        // Passes over the two screens between the splash and login.
        Screens.next();
        Screens.next();
        Activity home = logIn(Screens.next());
        // Waits for the registration entry in the log; the three-second idle lets the rest of the
        // start settle before logout.
        assertTrue(Screens.waitFor(() -> !ShadowLog.getLogsForTag("PushRegistration").isEmpty()));
        Screens.idle(3000);

        home.findViewById(R.id.button_personinfo_exit).performClick();
        AlertDialog question = dialogAfter(null);
        assertEquals("Deseja realmente sair da aplicação?", message(question));
        // The positive button keeps the user in, and the home screen stays open.
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle(0);
        assertFalse(home.isFinishing());

        home.findViewById(R.id.button_personinfo_exit).performClick();
        // The negative button confirms the exit. The app goes back through ANIntroActivity to
        // login, clears the account and removes the token.
        dialogAfter(question).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(Screens.next() instanceof ANIntroActivity);
        assertTrue(home.isFinishing());
        assertNull(User.getAccount());
        assertNull(preferences.getString("tokenDevice", null));
        assertTrue(Screens.next() instanceof ANLoginActivity);
        assertTrue(Screens.waitFor(() -> ShadowLog.getLogsForTag("PushRegistration").size() > 1));
        // The log holds the registration and then the unregistration, comparing only the first
        // line of each entry.
        assertEquals("[Antecipado Push register success., Push unregister success (1)]", pushLog());
    }

    /**
     * Joins the first line of each PushRegistration log message in order, as "[first, second]".
     */
    private static String pushLog() {
        StringBuilder log = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PushRegistration")) {
            log.append(log.length() == 0 ? "[" : ", ").append(item.msg.split("\n")[0]);
        }
        return log + "]";
    }
}
