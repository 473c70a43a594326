/*
 * Drives the SDK's profile screens end to end under Robolectric, one test per user action in jobs
 * J23 to J32, plus the mistakes a user can make on each. Each test registers a user, signs in and
 * selects the profile tab through profileTab, then taps views and reads back labels, field errors,
 * toasts, alerts and the stored account from User.getAccount(). Results from child screens are
 * handed back by hand through returnTo, facebookAnswers or receiveResult, because the shadowed
 * home activity gets nothing back on its own. The helpers share one order: start a screen, drain
 * its start request with lastStartedForResult, open it, then return its result.
 */
package com.ixvalio.antecipadosdk.Fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Parcel;
import android.support.design.widget.TabLayout;
import android.util.Base64;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.Profile;
import com.ixvalio.antecipado.AppTestRunner;
import com.ixvalio.antecipado.ReplacementServers;
import com.ixvalio.antecipado.Screens;
import com.ixvalio.antecipadosdk.Activity.ANChangeEmailActivity;
import com.ixvalio.antecipadosdk.Activity.ANChangePasswordActivity;
import com.ixvalio.antecipadosdk.Activity.ANHomeActivity;
import com.ixvalio.antecipadosdk.Activity.ANPersonMissingDataActivity;
import com.ixvalio.antecipadosdk.Activity.ANPersonUpdateActivity;
import com.ixvalio.antecipadosdk.AntecipadoConfig;
import com.ixvalio.antecipadosdk.DialogCustom.ANQRCodeDialog;
import com.ixvalio.antecipadosdk.Model.API.UserAPI.AuthenticationLoginRequest;
import com.ixvalio.antecipadosdk.Model.API.UserAPI.UserRequest;
import com.ixvalio.antecipadosdk.Model.User;
import com.ixvalio.antecipadosdk.R;
import com.ixvalio.antecipadosdk.Services.AntecipadoNewService;
import com.ixvalio.antecipadosdk.TestUsers;
import com.ixvalio.antecipadosdk.Utils.EncryptionDefault;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;


/**
 * Profile jobs (J23–J30, J32) as the user runs them: launcher, login, the home screen's profile
 * tab (FragmentMoreInfo) and the screens it opens. Every test signs in a fresh user made through
 * the app's own UserAPI, so the shared server's seed stays untouched.
 */
@RunWith(AppTestRunner.class)
public class ProfileJobsTest {

    /**
     * Runs before every test, so each test starts with the replacement servers started.
     */
    @Before
    public void servers() {
        ReplacementServers.start();
    }

    // J23 -------------------------------------------------------------------------------------

    @Test
    public void j23_profileShowsNameEmailAndProgress() throws Exception {
        // The asserted texts below are all built from this value: the name "Teste <cpf>" and the
        // address "u<cpf>@example.com".
        String cpf = TestUsers.registerBasic();
        ANHomeActivity home = profileTab(cpf);
        // The progress label fills in after the account loads, so the test waits for the exact
        // text and asserts the wait's boolean result instead of reading the label at once.
        assertTrue(Screens.waitFor(() -> text(home, R.id.textview_personinfo_statusprogress).equals("Status do seu cadastro - 29% concluído")));
        assertEquals("Teste " + cpf, text(home, R.id.textview_personinfo_name));
        assertEquals("u" + cpf + "@example.com", text(home, R.id.textview_personinfo_email));
        assertEquals("E-mail não verificado", text(home, R.id.textview_personinfo_email_valid));
        // The label's 29% and the stored account's progress of 29 must agree, which ties the label
        // to the value the account reports.
        assertEquals(29L, User.getAccount().getProgress());
    }

    // J24 -------------------------------------------------------------------------------------

    @Test
    @Config(qualifiers = "w360dp-h1400dp")
    public void j24_missingDataListsEachFieldWithCheckOrCross() throws Exception {
        // The tall qualifier on this test lets the RecyclerView lay out all fourteen rows, since
        // getChildCount and getChildAt only see rows that have been laid out.
        ANHomeActivity home = profileTab(TestUsers.registerBasic());
        // The missing-data screen opens from the progress label, so the test first waits until the
        // label shows a percentage.
        Screens.waitFor(() -> text(home, R.id.textview_personinfo_statusprogress).contains("%"));
        home.findViewById(R.id.textview_personinfo_statusprogress).performClick();
        // Android hands the extras on in a Parcel, as it does between any two screens.
        Activity missing = Screens.open(parcelled(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()));
        // The intent comes from the home screen's start queue, so this check also proves which
        // screen the label opens.
        assertTrue(missing instanceof ANPersonMissingDataActivity);
        // Lets the list's adapter bind its rows before they are read.
        Screens.idle(300);

        RecyclerView list = missing.findViewById(R.id.rv_personmissingdata);
        // A LinkedHashMap keeps the rows in screen order, so the key and value lists below can be
        // compared against fixed orders.
        Map<String, Boolean> rows = new LinkedHashMap<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            ImageView icon = row.findViewById(R.id.imageview_personmissingdata_itemcheck);
            // Each row maps its label to true when its icon was inflated from icon_circle_cross,
            // so true means the field is still missing and false means it is filled.
            rows.put(((TextView) row.findViewById(R.id.textview_personmissingdata_itemname)).getText().toString(),
                    shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.icon_circle_cross);
        }
        assertEquals(Arrays.asList("Foto do perfil", "Email", "Email verificado", "CPF", "Data de nascimento", "Nome", "RG",
                "Estado civil", "Telefone", "Sexo", "CEP", "Logradouro", "Bairro", "Cidade"), Arrays.asList(rows.keySet().toArray()));
        // For a basic account this reads: Email, CPF, birth date and name are filled (false), and
        // the photo, verified email, RG, marital status, phone, gender, CEP, street, neighbourhood
        // and city are crossed (true).
        assertEquals(Arrays.asList(true, false, true, false, false, false, true, true, true, true, true, true, true, true),
                Arrays.asList(rows.values().toArray()));

        // Mistake: tapping a row does nothing.
        list.getChildAt(1).performClick();
        // No activity is started and the screen stays open, which is how the test shows that the
        // tap was ignored.
        assertNull(shadowOf(missing).getNextStartedActivity());
        assertFalse(missing.isFinishing());
    }

    // J25 -------------------------------------------------------------------------------------

    @Test
    public void j25_editProfileThenProgressRises() throws Exception {
        String cpf = TestUsers.registerBasic();
        ANHomeActivity home = profileTab(cpf);
        // Waiting for 29% fixes the starting point, so the later 86% can only come from the saved
        // edit.
        Screens.waitFor(() -> text(home, R.id.textview_personinfo_statusprogress).contains("29%"));

        home.findViewById(R.id.button_personinfo_edit).performClick();
        // The edit screen is started for a result, and this intent is kept so returnTo can answer
        // the same request later.
        Intent request = lastStartedForResult(home);
        // The default passed is true, so the assertion fails both when the extra is missing and
        // when it says "new"; the form must open in edit mode.
        assertFalse(request.getBooleanExtra(ANPersonUpdateActivity.ACTION_NEW, true));
        Activity edit = Screens.next();
        // The form opens filled from the account: the registered name, and the birth date shown as
        // dd/MM/yyyy.
        assertEquals("Teste " + cpf, input(edit, R.id.textinput_personupdate_name).getText().toString());
        assertEquals("15/03/1990", input(edit, R.id.textinput_personupdate_birthdate).getText().toString());

        // Mistake: the name left empty is flagged on its field and nothing is sent.
        input(edit, R.id.textinput_personupdate_name).setText("");
        edit.findViewById(R.id.button_personupdate_save).performClick();
        // The required-field error sits on the TextInputLayout and not on the EditText, so the
        // test reads it from the layout.
        assertEquals("Preenchimento obrigatório", ((TextInputLayout) edit.findViewById(R.id.textinput_personupdate_name)).getError());
        assertEquals("Informe todos os campos corretamente", ShadowToast.getTextOfLatestToast());
        // The screen stays open after the failed check, which shows that no save went through.
        assertFalse(edit.isFinishing());

        input(edit, R.id.textinput_personupdate_name).setText("Maria Editada " + cpf);
        // The fields filled from here on are the ones crossed in the J24 list, so saving them
        // moves the profile from 29% toward 86%.
        input(edit, R.id.textinput_personupdate_otherdocument).setText("445556667");
        ((Spinner) edit.findViewById(R.id.spinner_personupdate_gender)).setSelection(2);
        ((Spinner) edit.findViewById(R.id.spinner_personupdate_maritalstatus)).setSelection(2);
        // The phone, CEP and other values are typed bare, with no masks, which is the form the
        // form's fields accept here.
        input(edit, R.id.textinput_personupdate_phone).setText("11998765432");
        input(edit, R.id.textinput_personupdate_zipcode).setText("01001000");
        input(edit, R.id.textinput_personupdate_street).setText("Praça da Sé");
        input(edit, R.id.textinput_personupdate_number).setText("10");
        input(edit, R.id.textinput_personupdate_neighborhood).setText("Sé");
        input(edit, R.id.textinput_personupdate_state).setText("SP");
        input(edit, R.id.textinput_personupdate_city).setText("São Paulo");
        edit.findViewById(R.id.button_personupdate_save).performClick();
        // The edit screen finishes only after the save succeeds, so waiting for isFinishing waits
        // for the server reply.
        assertTrue(Screens.waitFor(edit::isFinishing));
        // Passes the edit screen's result code and data back to home, which is what makes home
        // reload and show the toast and new progress.
        returnTo(home, request, edit);

        assertEquals("Cadastro atualizado com sucesso", ShadowToast.getTextOfLatestToast());
        assertTrue(Screens.waitFor(() -> text(home, R.id.textview_personinfo_statusprogress).contains("86%")));
        assertEquals("Maria Editada " + cpf, text(home, R.id.textview_personinfo_name));
        User user = User.getAccount();
        // Index 2 of each spinner is stored as "F" for gender and "C" for marital status, so this
        // checks the mapping from spinner position to account code.
        assertEquals("F", user.getGender());
        assertEquals("C", user.getMaritalStatus());
        assertEquals("SP", user.getState());
    }

    /** The edit form opens on the stored gender and marital status, so saving keeps them. */
    @Test
    public void j25_savingUntouchedChoicesKeepsGenderAndMaritalStatus() throws Exception {
        // A complete account starts with a stored gender and marital status, which the untouched
        // spinners must keep.
        ANHomeActivity home = profileTab(TestUsers.registerComplete());
        home.findViewById(R.id.button_personinfo_edit).performClick();
        Activity edit = Screens.next();
        // Only the phone changes, so any change to gender or marital status after saving would
        // have to come from the spinners' starting positions.
        input(edit, R.id.textinput_personupdate_phone).setText("11955554444");
        edit.findViewById(R.id.button_personupdate_save).performClick();
        assertTrue(Screens.waitFor(edit::isFinishing));

        User user = User.getAccount();
        // The account is read right after the edit screen finishes; no returnTo is needed because
        // these values come from User.getAccount(), not from the home screen.
        assertEquals("11955554444", user.getPhoneNumber());
        assertEquals("F", user.getGender());
        // "F" and "S" are the values the complete account was registered with, so neither spinner
        // was reset to its first entry on save.
        assertEquals("S", user.getMaritalStatus());
    }

    // J26 -------------------------------------------------------------------------------------

    @Test
    public void j26_changePassword() throws Exception {
        String cpf = TestUsers.registerBasic();
        ANHomeActivity home = profileTab(cpf);
        home.findViewById(R.id.button_personinfo_changepassword).performClick();
        Activity screen = Screens.next();
        // The change-password button starts this exact screen class, which is why its fields are
        // reached by id afterwards.
        assertTrue(screen instanceof ANChangePasswordActivity);

        // Mistake: the confirmation differs by one character.
        typePasswords(screen, TestUsers.PASSWORD, "novaSenha9", "novaSenha8");
        // The mismatch is caught before any request, so the screen stays open and the server
        // password is untouched.
        assertEquals("Senha não confere", error(screen, R.id.textinput_changepassword_new_confirm));
        assertFalse(screen.isFinishing());

        // A matching confirmation sends the change, and the screen finishes only after the server
        // accepts it.
        typePasswords(screen, TestUsers.PASSWORD, "novaSenha9", "novaSenha9");
        assertTrue(Screens.waitFor(screen::isFinishing));
        assertEquals("Senha alterada com sucesso!", ShadowToast.getTextOfLatestToast());
        // Checking both pairs against the server proves the new password was stored and the old
        // one no longer works.
        assertTrue(signsIn(cpf, "novaSenha9"));
        assertFalse(signsIn(cpf, TestUsers.PASSWORD));
    }

    /**
     * Covers the checks made on the screen itself: none of these cases reaches the server, which
     * the final null alert confirms.
     */
    @Test
    public void j26_fieldChecksBeforeSending() throws Exception {
        ANHomeActivity home = profileTab(TestUsers.registerBasic());
        home.findViewById(R.id.button_personinfo_changepassword).performClick();
        Activity screen = Screens.next();

        // An empty current password, a single-space new password and an empty confirmation all get
        // the same error, so blank input counts as empty.
        typePasswords(screen, "", " ", "");
        assertEquals("Informe um valor válido", error(screen, R.id.textinput_changepassword_current));
        assertEquals("Informe um valor válido", error(screen, R.id.textinput_changepassword_new));
        assertEquals("Informe um valor válido", error(screen, R.id.textinput_changepassword_new_confirm));
        assertEquals("Informe todos os campos corretamente", ShadowToast.getTextOfLatestToast());

        // "abc12" has five characters and is turned down for length; the test compares against the
        // app's own string resource instead of fixed text.
        typePasswords(screen, TestUsers.PASSWORD, "abc12", "abc12");
        assertEquals(screen.getString(R.string.message_password_min_length), error(screen, R.id.textinput_changepassword_new));
        // After the length error the confirmation field is cleared and the info text hidden, so
        // the user has to retype the confirmation.
        assertEquals("", ((EditText) screen.findViewById(R.id.edittext_changepassword_new_confirm)).getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.textview_changepassword_info).getVisibility());

        // A new password equal to the current one is turned down on the new-password field even
        // though all three fields match.
        typePasswords(screen, TestUsers.PASSWORD, TestUsers.PASSWORD, TestUsers.PASSWORD);
        assertEquals("Informe uma senha diferente da atual", error(screen, R.id.textinput_changepassword_new));
        assertFalse(screen.isFinishing());
        // No alert at all shows that none of the three tries reached the server, since server
        // answers come back as alerts.
        assertNull(alert());
    }

    /**
     * Only the server can tell that the current password is wrong, so this case goes through the
     * network.
     */
    @Test
    public void j26_wrongCurrentPasswordShowsTheServerMessage() throws Exception {
        String cpf = TestUsers.registerBasic();
        ANHomeActivity home = profileTab(cpf);
        home.findViewById(R.id.button_personinfo_changepassword).performClick();
        Activity screen = Screens.next();

        // The new passwords are valid and match, so the only reason for refusal is the wrong
        // current password.
        typePasswords(screen, "senhaErrada", "novaSenha9", "novaSenha9");
        // The server's reply arrives on another thread, so the test waits until an alert is
        // showing before reading it.
        assertTrue(Screens.waitFor(() -> alert() != null));
        assertEquals("Senha atual incorreta", shadowOf(alert()).getMessage().toString());
        // The same server message is shown twice, in the alert and as the error on the
        // current-password field.
        assertEquals("Senha atual incorreta", error(screen, R.id.textinput_changepassword_current));
        assertFalse(screen.isFinishing());
        // Signing in with the old password still succeeds, which proves the refused change left
        // the account as it was.
        assertTrue(signsIn(cpf, TestUsers.PASSWORD));
    }

    // J27 -------------------------------------------------------------------------------------

    @Test
    public void j27_changeEmail() throws Exception {
        String cpf = TestUsers.registerBasic();
        ANHomeActivity home = profileTab(cpf);
        home.findViewById(R.id.button_personinfo_changeemail).performClick();
        // The change-email screen is started for a result, and the intent is kept so the result
        // can be returned to home later.
        Intent request = lastStartedForResult(home);
        Activity screen = Screens.next();
        assertTrue(screen instanceof ANChangeEmailActivity);

        String email = "novo" + cpf + "@example.com";
        // Mistake: the confirmation differs from the new address.
        typeEmail(screen, email, "novo" + cpf + "@example.co", TestUsers.PASSWORD);
        assertEquals("O e-mail não confere", error(screen, R.id.textinput_changeemail_new_confirm));
        assertFalse(screen.isFinishing());
        // Mistake: a malformed address, repeated in the confirmation, is not sent.
        typeEmail(screen, "novo" + cpf + "@example", "novo" + cpf + "@example", TestUsers.PASSWORD);
        // Gives the focus-triggered checks time to finish before the field error is read.
        Screens.idle(500);
        // An address with no dot after the "@" part is turned down on the new-address field, and
        // the null alert shows nothing was sent.
        assertEquals("Informe um e-mail válido", error(screen, R.id.textinput_changeemail_new));
        assertNull(alert());

        typeEmail(screen, email, email, TestUsers.PASSWORD);
        assertTrue(Screens.waitFor(() -> alert() != null));
        // The success dialog must be confirmed before the screen finishes; the finish follows the
        // positive button, not the server reply.
        AlertDialog done = alert();
        assertEquals("E-mail alterado com sucesso", shadowOf(done).getTitle().toString());
        press(done, DialogInterface.BUTTON_POSITIVE);
        assertTrue(screen.isFinishing());
        // The returned result makes home show the new address, and both the label and the stored
        // account are checked against it.
        returnTo(home, request, screen);

        assertEquals(email, text(home, R.id.textview_personinfo_email));
        assertEquals(email, User.getAccount().getEmail());
        // The server now accepts the new address as a sign-in name with the unchanged password.
        assertTrue(signsIn(email, TestUsers.PASSWORD));
    }

    @Test
    public void j27_takenAddressBlocksConfirmAndWrongPasswordFails() throws Exception {
        String cpf = TestUsers.registerBasic();
        ANHomeActivity home = profileTab(cpf);
        home.findViewById(R.id.button_personinfo_changeemail).performClick();
        Activity screen = Screens.next();
        // Kept so the test can watch whether the confirm button is enabled as the availability
        // check answers.
        View confirm = screen.findViewById(R.id.button_changeemail_confirm);

        // The address used here already belongs to a seeded account, so the availability check
        // fails when focus leaves the field.
        leaveNewEmail(screen, "maria.teste@example.com");
        assertTrue(Screens.waitFor(() -> "E-mail já cadastrado".equals(error(screen, R.id.textinput_changeemail_new))));
        // The confirm button stays disabled while the address is taken, so the form cannot be
        // sent.
        assertFalse(confirm.isEnabled());

        String email = "outro" + cpf + "@example.com";
        leaveNewEmail(screen, email);
        // A free address enables the button again, which shows the check runs on each focus change
        // and not only the first.
        assertTrue(Screens.waitFor(confirm::isEnabled));

        typeEmail(screen, email, email, "senhaErrada");
        assertTrue(Screens.waitFor(() -> alert() != null));
        // The message combines the screen's own lead text with the server's reason, separated by a
        // blank line.
        assertEquals("Não foi possível alterar o e-mail.\n\nSenha incorreta",
                shadowOf(alert()).getMessage().toString());
        assertFalse(screen.isFinishing());
        // The stored address is still the registration address, so the failed change did not reach
        // the account.
        assertEquals("u" + cpf + "@example.com", User.getAccount().getEmail());
    }

    // J28 -------------------------------------------------------------------------------------

    @Test
    public void j28_qrCodeOfACompleteProfile() throws Exception {
        String cpf = TestUsers.registerComplete();
        // The second argument turns the QR-code option on in the shared config, which the button
        // needs before it opens the code dialog.
        ANHomeActivity home = profileTab(cpf, true);
        home.findViewById(R.id.button_personinfo_qrcode).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ANQRCodeDialog);
        ImageView image = dialog.findViewById(R.id.imageview_dialog_qrcode);
        // The bitmap is made after the dialog opens, so the test waits for a BitmapDrawable with a
        // real bitmap behind it.
        assertTrue(Screens.waitFor(() -> image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap() != null));
        // The progress bar is hidden once the code is drawn.
        assertEquals(View.GONE, dialog.findViewById(R.id.progressbar_dialog_progress).getVisibility());
        // The code carries the identity encrypted by the SDK (name|CPF|...): its first block is
        // the SDK's encryption of the same first 16 bytes.
        Bitmap qr = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // ZXing reads luminance from an ARGB pixel array, so the bitmap is copied out row by row
        // with its width as the stride.
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        // PURE_BARCODE tells the reader the image holds only the code, with no skew or background,
        // so it decodes the grid directly.
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels))),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
        // The SDK's AES helper returns Base64 text, which is decoded with NO_WRAP to match how the
        // QR text is decoded on the next line.
        byte[] expected = Base64.decode(EncryptionDefault.AES(("Teste " + cpf + "|" + cpf + "|").getBytes()), Base64.NO_WRAP);
        // Only the first 16 bytes are compared because the expected plaintext here is just the
        // "name|CPF|" prefix; the remaining fields are left unchecked.
        assertArrayEquals(Arrays.copyOf(expected, 16), Arrays.copyOf(Base64.decode(text, Base64.NO_WRAP), 16));

        dialog.findViewById(R.id.button_dialog_close).performClick();
        // The close button dismisses the dialog rather than leaving it open behind the screen.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void j28_incompleteProfileAsksToCompleteIt() throws Exception {
        // A basic account is at 29%, below a complete profile, so the QR button warns instead of
        // showing a code.
        ANHomeActivity home = profileTab(TestUsers.registerBasic(), true);
        Screens.waitFor(() -> text(home, R.id.textview_personinfo_statusprogress).contains("29%"));
        home.findViewById(R.id.button_personinfo_qrcode).performClick();
        AlertDialog dialog = alert();
        assertEquals("Aviso", shadowOf(dialog).getTitle().toString());
        // The message comes from the app's string resource, so the check follows the text even if
        // its wording changes.
        assertEquals(home.getString(R.string.message_incomplete_qrcode), shadowOf(dialog).getMessage().toString());
        // The latest dialog is the warning, so no QR dialog was created.
        assertFalse(ShadowDialog.getLatestDialog() instanceof ANQRCodeDialog);

        // Confirming the warning sends the user to the edit form, opened in edit mode.
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(ANPersonUpdateActivity.class.getName(), started.getComponent().getClassName());
        // As in J25, the true default makes the check fail if the extra is missing.
        assertFalse(started.getBooleanExtra(ANPersonUpdateActivity.ACTION_NEW, true));
    }

    // J29 -------------------------------------------------------------------------------------

    @Test
    public void j29_resendConfirmationMail() throws Exception {
        String cpf = TestUsers.registerBasic();
        ANHomeActivity home = profileTab(cpf);
        View resend = home.findViewById(R.id.button_personinfo_resend);
        // The resend button appears only after the account loads and shows an unverified address,
        // so the test waits for it.
        assertTrue(Screens.waitFor(() -> resend.getVisibility() == View.VISIBLE));

        // Mistake: "Cancelar" is the positive button; nothing is sent.
        resend.performClick();
        AlertDialog ask = alert();
        assertEquals("Deseja reenviar EMAIL?", shadowOf(ask).getTitle().toString());
        press(ask, DialogInterface.BUTTON_POSITIVE);
        // Waiting here gives any send time to report; a null toast afterwards means nothing was
        // sent.
        Screens.idle(500);
        assertNull(ShadowToast.getTextOfLatestToast());

        resend.performClick();
        // The negative button is the one that sends in this dialog, which is why it is pressed
        // here.
        press(alert(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(Screens.waitFor(() -> ShadowToast.getTextOfLatestToast() != null));
        // The toast names the registered address on its own line after the lead text.
        assertEquals("Email enviado com sucesso para\nu" + cpf + "@example.com", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void j29_accountWithoutEmailIsToldToAddOne() throws Exception {
        UserRequest request = TestUsers.basicRequest();
        // The null address is set on the request before registering, so the account is created
        // with no email.
        request.setEmail(null);
        ANHomeActivity home = profileTab(TestUsers.register(request));
        View resend = home.findViewById(R.id.button_personinfo_resend);
        assertTrue(Screens.waitFor(() -> resend.getVisibility() == View.VISIBLE));

        resend.performClick();
        // The send is asked for, but with no address on file an alert replaces the usual toast.
        press(alert(), DialogInterface.BUTTON_NEGATIVE);
        // Checked against the app's string resource rather than fixed text.
        assertEquals(home.getString(R.string.message_email_not_found),
                shadowOf(alert()).getMessage().toString());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void j29_aResendThatFailsAfterTheUserLeftShowsNothing() throws Exception {
        ANHomeActivity home = profileTab(TestUsers.registerBasic());
        View resend = home.findViewById(R.id.button_personinfo_resend);
        assertTrue(Screens.waitFor(() -> resend.getVisibility() == View.VISIBLE));

        // The connection drops, and the failure arrives once the user has left the app.
        CountDownLatch left = new CountDownLatch(1);
        // The current default is saved so the finally block can put it back; ProxySelector is
        // JVM-wide and would otherwise reach other tests.
        ProxySelector proxies = ProxySelector.getDefault();
        // Every connection the HTTP client opens asks this selector first, so blocking here holds
        // the resend request until the latch is released.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // Restores the interrupt flag, so a thread stopped while waiting still reports the
                // interruption to the HTTP client.
                try { left.await(); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
                // Once released, the request is routed through a local proxy address, so the
                // request fails rather than reaching the server.
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 9)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        // The order matters: the resend starts, the user leaves, and only then is the request let
        // go, so its failure arrives after the screen is gone.
        try {
            resend.performClick();
            press(alert(), DialogInterface.BUTTON_NEGATIVE);
            Screens.leave();
            left.countDown();
            // Gives the failed request time to report to whatever listener is still attached.
            Screens.idle(1000);
        } finally {
            // Put back even when a step throws, so a failure here cannot leave later tests without
            // network.
            ProxySelector.setDefault(proxies);
        }
        // No alert means the late failure was dropped instead of being shown on a screen the user
        // had left.
        assertNull(alert());
    }

    // J30 -------------------------------------------------------------------------------------

    @Test
    public void j30_linkAndUnlinkFacebook() throws Exception {
        String cpf = TestUsers.registerBasic();
        ANHomeActivity home = profileTab(cpf);
        TextView button = home.findViewById(R.id.button_personinfo_facebook);
        // An unlinked account shows the login text, which switches to the logout text once a
        // profile is linked.
        assertEquals(home.getString(R.string.account_facebook_login), button.getText().toString());

        button.performClick();
        Intent login = lastStartedForResult(home);
        // The button starts the Facebook SDK's login activity for a result, and the test answers
        // it with a built result rather than running the login screen.
        assertEquals("com.facebook.FacebookActivity", login.getComponent().getClassName());
        // Builds an OK result carrying a fresh access token for the id "fb<cpf>", as if login had
        // succeeded.
        facebookAnswers(home, login, "createTokenResult", accessToken("fb" + cpf));
        // The SDK then loads the profile of the new token.
        Profile.setCurrentProfile(new Profile("fb" + cpf, "Maria", null, "Face", "Maria Face", Uri.parse("https://www.facebook.com/fb" + cpf)));
        // The link is stored once the app sends the loaded profile to the server, so the test
        // waits for the account's Facebook id to match.
        assertTrue(Screens.waitFor(() -> ("fb" + cpf).equals(User.getAccount().getFacebookId())));
        assertEquals(home.getString(R.string.account_facebook_logout), button.getText().toString());

        // Mistake: "Não" keeps the link.
        button.performClick();
        AlertDialog ask = alert();
        assertEquals("Desconectar do facebook?", shadowOf(ask).getTitle().toString());
        press(ask, DialogInterface.BUTTON_NEGATIVE);
        // Gives a wrongly sent unlink time to land before the id is checked.
        Screens.idle(500);
        assertEquals("fb" + cpf, User.getAccount().getFacebookId());

        button.performClick();
        press(alert(), DialogInterface.BUTTON_POSITIVE);
        // Confirming with the positive button clears the stored id, which the test waits for since
        // it follows a server call.
        assertTrue(Screens.waitFor(() -> User.getAccount().getFacebookId() == null));
        assertEquals(home.getString(R.string.account_facebook_login), button.getText().toString());
        // Unlinking also logs out of the Facebook SDK, so no current token is left.
        assertNull(AccessToken.getCurrentAccessToken());
    }

    /**
     * Runs the three ways linking can fail in one session: the user cancels, the SDK reports an
     * error, and the server refuses a profile already in use.
     */
    @Test
    public void j30_cancelErrorOrTakenProfileLinksNothing() throws Exception {
        // Another account already linked to the Facebook profile used last.
        String other = TestUsers.register(TestUsers.basicRequest(), null).getId();
        String taken = "fb-" + other;
        Map<String, String> link = new LinkedHashMap<>();
        // The keys are the fields the UserAPI's addFacebookProfile call takes; "0" marks the
        // profile as not verified.
        link.put("facebookID", taken);
        link.put("facebookUsername", "Outra Conta");
        link.put("facebookProfile", "https://www.facebook.com/" + taken);
        link.put("facebookVerified", "0");
        // execute() runs the call on this thread, so the link exists before the second user signs
        // in.
        AntecipadoNewService.getUserAPI(RuntimeEnvironment.getApplication()).addFacebookProfile(other, link).execute();
        ANHomeActivity home = profileTab(TestUsers.registerBasic());
        View button = home.findViewById(R.id.button_personinfo_facebook);

        button.performClick();
        // A cancelled result with no data is what the login activity returns when the user backs
        // out, and no alert follows.
        shadowOf(home).receiveResult(lastStartedForResult(home), Activity.RESULT_CANCELED, null);
        Screens.idle(300);
        assertNull(alert());

        button.performClick();
        Intent login = lastStartedForResult(home);
        // Builds the SDK's error result with a connection failure, which the app shows as its own
        // connect-error string.
        facebookAnswers(home, login, "createErrorResult", "CONNECTION_FAILURE", "net::ERR_NAME_NOT_RESOLVED");
        assertEquals(home.getString(R.string.facebook_connect_error),
                shadowOf(alert()).getMessage().toString());
        // The error alert is closed so the next attempt starts with no alert on screen.
        press(alert(), DialogInterface.BUTTON_POSITIVE);

        // The server refuses a profile linked to another account, with its own message.
        button.performClick();
        // This token's user id is the profile already linked to the other account.
        facebookAnswers(home, lastStartedForResult(home), "createTokenResult", accessToken(taken));
        Profile.setCurrentProfile(new Profile(taken, "Outra", null, "Conta", "Outra Conta", Uri.parse("https://www.facebook.com/" + taken)));
        assertTrue(Screens.waitFor(() -> alert() != null));
        // The alert shows the server's own text, and the account keeps no Facebook id.
        assertEquals("Este perfil do Facebook já está vinculado a outra conta", shadowOf(alert()).getMessage().toString());
        assertNull(User.getAccount().getFacebookId());
    }

    // J32 -------------------------------------------------------------------------------------

    @Test
    public void j32_contactOpensTheSupportPage() throws Exception {
        ANHomeActivity home = profileTab(TestUsers.registerBasic());
        // The contact button starts a plain view intent, not a screen of the SDK.
        home.findViewById(R.id.button_contact).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        // The data Uri must match the support page address exactly, scheme and path included.
        assertEquals(Uri.parse("https://support.example/contato"), started.getData());
    }

    // Helpers ---------------------------------------------------------------------------------

    private static ANHomeActivity profileTab(String cpf) {
        // Most tests leave the QR-code option off; only the J28 tests turn it on.
        return profileTab(cpf, false);
    }

    /**
     * Signs in through the app and taps the profile tab. showQRCode is what a host app that
     * offers the QR code sets (Antecipado.Builder.setShowQRCode(true)); this app leaves it off.
     */
    private static ANHomeActivity profileTab(String cpf, boolean showQRCode) {
        // Starts the app from its launcher screen, so sign-in runs as it does for a user.
        Activity login = TestUsers.launch();
        // AntecipadoConfig is a shared instance, so the flag is set on every call; a value from an
        // earlier test would otherwise carry over.
        AntecipadoConfig.getInstance().setShowQRCode(showQRCode);
        // Every test user shares TestUsers.PASSWORD, so the CPF alone picks the account.
        ANHomeActivity home = TestUsers.signIn(login, cpf, TestUsers.PASSWORD);
        ((TabLayout) home.findViewById(R.id.tablayout_home)).getTabAt(1).select();
        // Lets the profile fragment attach and start loading the account before the test reads its
        // views.
        Screens.idle(300);
        return home;
    }

    /** Taps a dialog button; its listener runs from the main looper, as on Android. */
    private static void press(AlertDialog dialog, int which) {
        // getButton takes one of the DialogInterface BUTTON_ constants, so the caller picks
        // positive or negative by constant.
        dialog.getButton(which).performClick();
        // Lets the dialog's listener and anything it posts run before the caller checks the
        // result.
        Screens.idle(200);
    }

    /** The alert on screen now (loaders left out), or null. */
    private static AlertDialog alert() {
        // Dialogs are listed oldest first, so searching from the end finds the newest one still
        // showing.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog dialog = shown.get(i);
            // ProgressDialog extends AlertDialog, so loaders must be skipped by name or a spinner
            // would be returned in place of the real alert.
            if (dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog) && dialog.isShowing()) return (AlertDialog) dialog;
        }
        // Null lets tests assert that no alert is showing, and lets waits poll until one appears.
        return null;
    }

    private static String text(Activity activity, int id) {
        // Works for any TextView, buttons included, since Button extends TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static EditText input(Activity activity, int id) {
        // The ids passed here name TextInputLayout containers, so the EditText inside is fetched
        // from the layout.
        return ((TextInputLayout) activity.findViewById(id)).getEditText();
    }

    private static String error(Activity activity, int id) {
        TextInputLayout layout = activity.findViewById(id);
        // Returns null both when errors are turned off and when no error is set, so a cleared
        // error reads as null, not as an empty string.
        return layout.isErrorEnabled() && layout.getError() != null ? layout.getError().toString() : null;
    }

    private static void typePasswords(Activity screen, String current, String next, String confirm) {
        ((EditText) screen.findViewById(R.id.edittext_changepassword_current)).setText(current);
        ((EditText) screen.findViewById(R.id.edittext_changepassword_new)).setText(next);
        ((EditText) screen.findViewById(R.id.edittext_changepassword_new_confirm)).setText(confirm);
        // All three fields are set before the one tap, so every check runs on the same full set of
        // input.
        screen.findViewById(R.id.button_changepassword_confirm).performClick();
    }

    /** Types the new address and moves on to the confirmation, which runs the availability check. */
    private static void leaveNewEmail(Activity screen, String email) {
        // Focus goes to the new-address field first, so that moving focus away afterwards counts
        // as leaving it.
        input(screen, R.id.textinput_changeemail_new).requestFocus();
        input(screen, R.id.textinput_changeemail_new).setText(email);
        input(screen, R.id.textinput_changeemail_new_confirm).requestFocus();
        // Gives the availability check triggered by the focus change time to answer.
        Screens.idle(300);
    }

    private static void typeEmail(Activity screen, String email, String confirm, String password) {
        // The new address is entered and left first, so the availability check runs before the
        // confirmation is typed.
        leaveNewEmail(screen, email);
        input(screen, R.id.textinput_changeemail_new_confirm).setText(confirm);
        // Moving focus to the password field lets the screen check the confirmation the way a user
        // leaving that field would.
        input(screen, R.id.textinput_changeemail_password).requestFocus();
        input(screen, R.id.textinput_changeemail_password).setText(password);
        // The tap sends the form with whatever errors the earlier focus changes set.
        screen.findViewById(R.id.button_changeemail_confirm).performClick();
    }

    /** The newest screen the activity started for a result (Robolectric lists the newest first). */
    private static Intent lastStartedForResult(Activity activity) {
        // Takes the first entry in the queue, which is the newest screen started for a result.
        org.robolectric.shadows.ShadowActivity.IntentForResult newest = shadowOf(activity).getNextStartedActivityForResult();
        // Empties the rest of the queue, so the next call sees only screens started after this
        // one.
        while (shadowOf(activity).getNextStartedActivityForResult() != null) { }
        // A negative request code would mean the start behaved as a plain start with no result
        // expected.
        assertTrue(newest.requestCode >= 0);
        return newest.intent;
    }

    /** Hands the finished screen's result back to the home screen, as Android does. */
    private static void returnTo(ANHomeActivity home, Intent request, Activity child) {
        // receiveResult calls home's onActivityResult with the child's code and data for the
        // original request, which is how home learns to refresh.
        shadowOf(home).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        // Lets home apply the result before the test reads its views.
        Screens.idle(300);
    }

    private static Intent parcelled(Intent intent) {
        // Writing to a Parcel and reading back runs the extras through the same marshalling
        // Android uses between screens, so values that cannot be parcelled fail here.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // The position is reset to the start so the read begins where the write began.
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        // Returns the Parcel to the pool once the copy is made.
        parcel.recycle();
        return copy;
    }

    /** Signs in through the app's UserAPI (user/auth): true when the server accepts the pair. */
    private static boolean signsIn(String username, String password) throws Exception {
        // A response outside 2xx gives false, while a network failure throws and fails the test
        // instead.
        return AntecipadoNewService.getUserAPI(RuntimeEnvironment.getApplication())
                .loginWithPass(new AuthenticationLoginRequest(username, password)).execute().isSuccessful();
    }

    private static AccessToken accessToken(String userId) {
        // The application id comes from the app's resources, and the token grants public_profile
        // and email; the null arguments leave expiry and refresh dates unset.
        return new AccessToken("token-" + userId, RuntimeEnvironment.getApplication().getString(R.string.facebook_app_id), userId,
                Arrays.asList("public_profile", "email"), null, AccessTokenSource.WEB_VIEW, null, null, null);
    }

    /**
     * What FacebookActivity hands back to the screen that started the login: RESULT_OK with the
     * LoginClient.Result the SDK builds (by the named factory) for the request it was given.
     */
    private static void facebookAnswers(Activity home, Intent login, String factory, Object... args) throws Exception {
        // The SDK puts its login request in a bundle extra; the result must be built for that same
        // request.
        Object request = login.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        // LoginClient.Result is an SDK class, so it is loaded by name and its factory is found by
        // reflection.
        Class<?> result = Class.forName("com.facebook.login.LoginClient$Result");
        Method create = null;
        for (Method m : result.getDeclaredMethods()) {
            // A factory matches on its name and on taking the request plus the given arguments, so
            // "createTokenResult" with one token or "createErrorResult" with two strings each pick
            // the right one.
            if (m.getName().equals(factory) && m.getParameterTypes().length == args.length + 1) create = m;
        }
        // Allows the call even when the factory is not public.
        create.setAccessible(true);
        Object[] all = new Object[args.length + 1];
        // The request goes first, then the caller's arguments in order.
        all[0] = request;
        System.arraycopy(args, 0, all, 1, args.length);
        Intent data = new Intent();
        // The target is null because the factory is static, and the result is stored under the key
        // the SDK reads from the returned intent.
        data.putExtra("com.facebook.LoginFragment:Result", (android.os.Parcelable) create.invoke(null, all));
        // An OK result with this data is handed to home as an answer to the login intent.
        shadowOf(home).receiveResult(login, Activity.RESULT_OK, data);
        // Lets the SDK's callback and the app's handling run before the test checks the account.
        Screens.idle(300);
    }
}
