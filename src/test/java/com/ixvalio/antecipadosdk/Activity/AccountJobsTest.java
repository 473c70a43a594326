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
import android.widget.ListView;
import android.widget.TextView;

import com.ixvalio.antecipado.AppTestRunner;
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

    static String error(Activity screen, int inputLayout) {
        CharSequence error = ((TextInputLayout) screen.findViewById(inputLayout)).getError();
        return error == null ? null : error.toString();
    }

    static void click(Activity screen, int view) {
        screen.findViewById(view).performClick();
        Screens.idle(0);
    }

    /** The latest platform dialog, not a loader, once it is showing and differs from the given one. */
    static AlertDialog dialogAfter(Dialog previous) {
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
        assertTrue(Screens.waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog));
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = dialog.getListView();
        StringBuilder text = new StringBuilder(((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText());
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            text.append(" | ").append(items.getAdapter().getItem(i));
        }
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
        assertEquals("Usuário e/ou senha inválidos.\nO que deseja fazer? | Tentar novamente | Tentar novamente com CPF"
                + " | Esqueci minha senha | Cancelar", retry(login, 0));
        assertEquals("", ((TextInputLayout) login.findViewById(R.id.inputlayout_login_password)).getEditText().getText().toString());

        type(login, R.id.inputlayout_login_password, "senha123");
        click(login, R.id.button_login_login);
        assertTrue(Screens.next() instanceof ANHomeActivity);
        assertTrue(login.isFinishing());
        assertEquals("39053344705", User.getAccount().getDocument());
        assertEquals("senha123", User.getAccount().getPassword());
    }

    @Test
    public void emptyFieldsInactiveAccountAndTheOtherRetryChoices() {
        Activity login = openLogin();
        click(login, R.id.button_login_login);
        assertEquals("Informe seu CPF/Email", error(login, R.id.inputlayout_login_username));
        assertEquals("Informe sua senha", error(login, R.id.inputlayout_login_password));
        assertEquals("Informe os dados corretamente", ShadowToast.getTextOfLatestToast());

        type(login, R.id.inputlayout_login_username, "529.982.247-25");
        type(login, R.id.inputlayout_login_password, "inativo123");
        click(login, R.id.button_login_login);
        AlertDialog inactive = dialogAfter(null);
        assertEquals(login.getString(R.string.message_checkuser_invalid), message(inactive));
        assertNull(User.getAccount());

        type(login, R.id.inputlayout_login_password, "errada");
        click(login, R.id.button_login_login);
        assertTrue(retry(login, 1).contains("Tentar novamente com EMAIL"));
        assertEquals("", ((TextInputLayout) login.findViewById(R.id.inputlayout_login_username)).getEditText().getText().toString());

        type(login, R.id.inputlayout_login_username, "maria.teste@example.com");
        type(login, R.id.inputlayout_login_password, "errada");
        click(login, R.id.button_login_login);
        retry(login, 2);
        Activity forget = Screens.next();
        assertTrue(forget instanceof ANForgetPasswordActivity);
        assertTrue(Screens.next() instanceof ANSuccessActivity);
        assertFalse(User.getAccount() != null);
    }
}
