/*
 * Covers new accounts from the login screen under Robolectric: the person form with its masks,
 * date picker, state and city lists and address search, the form's checks and the server's
 * duplicate checks, and sign-up and later login through Facebook. Each test starts the replacement
 * servers with only location granted, and leaves its screens afterwards. Screens are walked with
 * Screens.next(), and answer() and facebookAnswers() pass a finished screen's result to its caller
 * by hand. Facebook's screen never runs: its result is built through reflection on the SDK's
 * private Request and Result classes, and the Profile is set as the SDK would set it.
 */
package com.ixvalio.antecipadosdk.Activity;

import static com.ixvalio.antecipadosdk.Activity.AccountJobsTest.click;
import static com.ixvalio.antecipadosdk.Activity.AccountJobsTest.dialogAfter;
import static com.ixvalio.antecipadosdk.Activity.AccountJobsTest.error;
import static com.ixvalio.antecipadosdk.Activity.AccountJobsTest.message;
import static com.ixvalio.antecipadosdk.Activity.AccountJobsTest.openLogin;
import static com.ixvalio.antecipadosdk.Activity.AccountJobsTest.text;
import static com.ixvalio.antecipadosdk.Activity.AccountJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Parcelable;
import android.support.design.widget.TextInputLayout;
import android.widget.EditText;
import android.widget.ListView;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.ixvalio.antecipado.AppTestRunner;
import com.ixvalio.antecipado.ReplacementServers;
import com.ixvalio.antecipado.Screens;
import com.ixvalio.antecipadosdk.Activity.City.ANListCityActivity;
import com.ixvalio.antecipadosdk.Activity.City.ANListStateActivity;
import com.ixvalio.antecipadosdk.Model.User;
import com.ixvalio.antecipadosdk.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Calendar;

/** J7 (with J37 CEP search, J38 state and city, J39 date picker) and J5: new accounts, by form or Facebook. */
@RunWith(AppTestRunner.class)
public class SignUpJobsTest {

    @Before
    public void setUp() {
        ReplacementServers.start();
        // Only location is granted; storage stays ungranted so the Facebook sign-up can check that
        // the app asks for it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void tearDown() {
        Screens.leave();
    }

    /** Picks the list row with the given text. */
    private static void pick(ListView list, String row) {
        // Idles first so the adapter has its rows. A row must match the item's toString exactly; a
        // fresh row view is built for the click and the position doubles as the id. With no match
        // it fails with an AssertionError instead of clicking nothing.
        Screens.idle(0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (row.equals(list.getAdapter().getItem(i).toString())) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                Screens.idle(0);
                return;
            }
        }
        throw new AssertionError(row + " not listed");
    }

    /** Hands the result a screen finished with to the one that asked for it, as Android does. */
    private static void answer(Activity caller, Intent asked, Activity finished) {
        // Refuses a result from a screen that has not finished, so a screen that failed to close
        // shows up here instead of as a missing value later.
        assertTrue(finished.isFinishing());
        // The result is delivered against the exact intent the caller started, so it reaches the
        // caller's handler for that request.
        shadowOf(caller).receiveResult(asked, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        Screens.idle(0);
    }

    @Test
    public void newAccountWithAddressSearchStateCityAndDatePickerThenLogsIn() {
        click(openLogin(), R.id.button_login_signup);
        Activity form = Screens.next();
        assertTrue(form instanceof ANPersonUpdateActivity);
        type(form, R.id.textinput_personupdate_name, "Carla Nova Souza");
        type(form, R.id.textinput_personupdate_document, "60417382987");
        // The CPF field masks the digits as they are typed: 60417382987 shows as 604.173.829-87,
        // while the saved account keeps the bare digits.
        assertEquals("604.173.829-87", text(form, R.id.textinput_personupdate_document));

        click(form, R.id.imagebutton_personupdate_birthdate);
        // The birth date button shows a date picker, which is the newest dialog at this point.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(1992, Calendar.MARCH, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle(0);
        // Calendar.MARCH is month index 2, and the field shows it as 03 in day/month/year order.
        assertEquals("15/03/1992", text(form, R.id.textinput_personupdate_birthdate));

        ((TextInputLayout) form.findViewById(R.id.textinput_personupdate_state)).getEditText().performClick();
        // The state request is kept because the answer comes back from the city screen, not from
        // the state screen.
        Intent askedState = shadowOf(form).getNextStartedActivityForResult().intent;
        Activity states = Screens.next();
        assertTrue(states instanceof ANListStateActivity);
        pick(states.findViewById(R.id.listview_state_liststates), "São Paulo");
        // Picking a state opens the city list straight away; the form is answered once a city is
        // chosen.
        Activity cities = Screens.next();
        assertTrue(cities instanceof ANListCityActivity);
        pick(cities.findViewById(R.id.listview_city_listcity), "Campinas");
        answer(form, askedState, cities);
        // The state shows as its abbreviation, SP for São Paulo.
        assertEquals("SP", text(form, R.id.textinput_personupdate_state));
        assertEquals("Campinas", text(form, R.id.textinput_personupdate_city));

        click(form, R.id.button_personupdate_searchzipcode);
        Intent askedAddress = shadowOf(form).getNextStartedActivityForResult().intent;
        Activity search = Screens.next();
        assertTrue(search instanceof ANSearchAddressActivity);
        ((EditText) search.findViewById(R.id.edittext_searchaddress_address)).setText("barao jaguara campinas");
        click(search, R.id.button_searchaddress_search);
        ListView found = search.findViewById(R.id.listview_searchaddress_result);
        // The search runs against the replacement server, so the test waits for its single result.
        assertTrue(Screens.waitFor(() -> found.getAdapter().getCount() == 1));
        found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
        answer(form, askedAddress, search);
        // Choosing the result fills the zip code, street and neighbourhood; the number is still
        // typed by hand.
        assertEquals("13015-904", text(form, R.id.textinput_personupdate_zipcode));
        assertEquals("Rua Barão de Jaguara", text(form, R.id.textinput_personupdate_street));
        assertEquals("Centro", text(form, R.id.textinput_personupdate_neighborhood));

        type(form, R.id.textinput_personupdate_number, "45");
        type(form, R.id.textinput_personupdate_email, "carla.nova@example.com");
        type(form, R.id.textinput_personupdate_password, "carla123");
        type(form, R.id.textinput_personupdate_password_confirm, "carla123");
        click(form, R.id.button_personupdate_save);

        Activity success = Screens.next();
        assertTrue(success instanceof ANSuccessActivity);
        click(success, R.id.button_success_continue);
        // After the success screen, login and then home open in turn, so the new account is logged
        // in without typing its details again.
        assertTrue(Screens.next() instanceof ANLoginActivity);
        assertTrue(Screens.next() instanceof ANHomeActivity);
        User user = User.getAccount();
        assertEquals("Carla Nova Souza", user.getName());
        assertEquals("60417382987", user.getDocument());
        assertEquals("15/03/1992", user.getDateOfBirth());
        assertEquals("Campinas", user.getCity());
        assertEquals("carla123", user.getPassword());
    }

    @Test
    public void datePickerOpenWhileTheFormTurnsStillFillsTheBirthDate() {
        click(openLogin(), R.id.button_login_signup);
        // The form is built from the intent the login screen started, so the test holds its
        // controller and can recreate it.
        ActivityController<ANPersonUpdateActivity> form = Robolectric.buildActivity(ANPersonUpdateActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        click(form.get(), R.id.imagebutton_personupdate_birthdate);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(1992, Calendar.MARCH, 15);
        // recreate() stands in for a rotation while the picker is open. The picker shown
        // afterwards must still carry the chosen date and write it into the new form.
        form.recreate();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle(0);
        assertEquals("15/03/1992", text(form.get(), R.id.textinput_personupdate_birthdate));
    }

    @Test
    public void formRefusesMissingWrongAndTakenValuesAndTheAddressSearchItsMistakes() {
        click(openLogin(), R.id.button_login_signup);
        Activity form = Screens.next();
        // Saving an empty form marks each required field. The empty password gets a different
        // message, and a toast sums up.
        click(form, R.id.button_personupdate_save);
        assertEquals("Preenchimento obrigatório", error(form, R.id.textinput_personupdate_name));
        assertEquals("Preenchimento obrigatório", error(form, R.id.textinput_personupdate_document));
        assertEquals("Preenchimento obrigatório", error(form, R.id.textinput_personupdate_birthdate));
        assertEquals("Preenchimento obrigatório", error(form, R.id.textinput_personupdate_email));
        assertEquals("Informe um valor válido", error(form, R.id.textinput_personupdate_password));
        assertEquals("Informe todos os campos corretamente", ShadowToast.getTextOfLatestToast());

        // An account already uses this CPF and this e-mail: the server says so when the field is left.
        type(form, R.id.textinput_personupdate_name, "Outra Pessoa");
        EditText document = ((TextInputLayout) form.findViewById(R.id.textinput_personupdate_document)).getEditText();
        EditText email = ((TextInputLayout) form.findViewById(R.id.textinput_personupdate_email)).getEditText();
        // Focus moves into each field and then away, which makes the form check that value with
        // the server. The last move leaves the e-mail field so both checks run.
        document.requestFocus();
        document.setText("39053344705");
        email.requestFocus();
        email.setText("maria.teste@example.com");
        document.requestFocus();
        // Both answers come back asynchronously, so the test waits until both errors are set
        // before reading them.
        assertTrue(Screens.waitFor(() -> error(form, R.id.textinput_personupdate_email) != null
                && error(form, R.id.textinput_personupdate_document) != null));
        assertEquals("CPF já cadastrado", error(form, R.id.textinput_personupdate_document));
        assertEquals("E-mail já cadastrado", error(form, R.id.textinput_personupdate_email));

        // A date in 2100 is refused, and a three-letter password is below the minimum length.
        type(form, R.id.textinput_personupdate_birthdate, "01/01/2100");
        type(form, R.id.textinput_personupdate_password, "abc");
        type(form, R.id.textinput_personupdate_password_confirm, "abc");
        click(form, R.id.button_personupdate_save);
        // The server's duplicate errors survive a later save.
        assertEquals("CPF já cadastrado", error(form, R.id.textinput_personupdate_document));
        assertEquals("E-mail já cadastrado", error(form, R.id.textinput_personupdate_email));
        assertEquals("Data inválida.", error(form, R.id.textinput_personupdate_birthdate));
        assertEquals(form.getString(R.string.message_password_min_length), error(form, R.id.textinput_personupdate_password));
        // After a refused short password, the confirmation field comes back empty.
        assertEquals("", text(form, R.id.textinput_personupdate_password_confirm));

        // The CPF is set already masked. It is refused as invalid, while the date and mismatched
        // confirmation fail on their own.
        document.setText("111.111.111-11");
        // April has no 31st day.
        type(form, R.id.textinput_personupdate_birthdate, "31/04/1990");
        type(form, R.id.textinput_personupdate_password, "abcdef");
        type(form, R.id.textinput_personupdate_password_confirm, "abcdeg");
        click(form, R.id.button_personupdate_save);
        assertEquals("CPF inválido", error(form, R.id.textinput_personupdate_document));
        assertEquals("Data inválida.", error(form, R.id.textinput_personupdate_birthdate));
        assertEquals("Senha não confere", error(form, R.id.textinput_personupdate_password_confirm));
        // No save that fails any check may start another screen.
        assertTrue(shadowOf(form).peekNextStartedActivity() == null);

        click(form, R.id.button_personupdate_searchzipcode);
        Activity search = Screens.next();
        click(search, R.id.button_searchaddress_search);
        // The first check takes any dialog; each later one passes the previous dialog so that a
        // newer one is read.
        AlertDialog empty = dialogAfter(null);
        assertEquals("Informe o endereço que deseja buscar", message(empty));
        ((EditText) search.findViewById(R.id.edittext_searchaddress_address)).setText("sp");
        click(search, R.id.button_searchaddress_search);
        AlertDialog broad = dialogAfter(empty);
        assertEquals("O endereço informado é muito abrangente, procure ser mais específico", message(broad));
        ((EditText) search.findViewById(R.id.edittext_searchaddress_address)).setText("rua que nao existe");
        click(search, R.id.button_searchaddress_search);
        assertTrue(message(dialogAfter(broad)).startsWith("Nenhum CEP encontrado"));
    }

    /**
     * Facebook's login screen, which the SDK's login call opened, answers "token", "error" or
     * "cancel" (Back), as the SDK's own screen returns it.
     */
    private static void facebookAnswers(Activity login, String answer) throws ReflectiveOperationException {
        // The Facebook login call must have started the SDK's own screen for a result.
        ShadowActivity.IntentForResult asked = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), asked.intent.getComponent().getClassName());
        // Also takes the same intent off the queue of started activities, which checks it is the
        // one just started and empties that queue for the steps that follow.
        assertEquals(asked.intent, shadowOf(login).getNextStartedActivity());
        Intent data = null;
        if (!answer.equals("cancel")) {
            // The SDK's request travels inside a bundle under the LoginFragment key; the result is
            // built from the same request, as the SDK's screen would build it.
            Object request = asked.intent.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
            Class<?> requestType = Class.forName("com.facebook.login.LoginClient$Request");
            Class<?> resultType = Class.forName("com.facebook.login.LoginClient$Result");
            // The two result factories are private statics, so they are looked up by their
            // parameter types and opened with setAccessible.
            Method create = answer.equals("token")
                    ? resultType.getDeclaredMethod("createTokenResult", requestType, AccessToken.class)
                    : resultType.getDeclaredMethod("createErrorResult", requestType, String.class, String.class);
            create.setAccessible(true);
            Object result = answer.equals("token")
                    ? create.invoke(null, request, new AccessToken("fb-access", FacebookSdk.getApplicationId(), "fb-1001",
                            Arrays.asList("public_profile", "email", "user_link"), null, AccessTokenSource.WEB_VIEW, null, null, null))
                    : create.invoke(null, request, "Falha no Facebook", null);
            // The Result is Parcelable and goes back under the key the SDK reads.
            data = new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) result);
        }
        // Cancel returns RESULT_CANCELED with no data, as pressing Back on Facebook's screen does.
        shadowOf(login).receiveResult(asked.intent, answer.equals("cancel") ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
        Screens.idle(0);
    }

    /** After a token, the SDK loads the person's profile from Facebook, with the link user_link gives. */
    private static void facebookProfileLoads() {
        // The profile carries a link, as it does when the user_link permission is granted.
        Profile.setCurrentProfile(new Profile("fb-1001", "Ana", null, "Lima", "Ana Lima", Uri.parse("https://www.facebook.com/fb-1001")));
        Screens.idle(0);
    }

    @Test
    public void firstFacebookLoginRegistersAndLinksTheProfileThenTheNextGoesHome() throws ReflectiveOperationException {
        Activity login = openLogin();
        click(login, R.id.button_login_facebook);
        facebookAnswers(login, "token");
        facebookProfileLoads();
        // The app asks for storage first; the user refuses, then allows it.
        ShadowActivity.PermissionsRequest asked = shadowOf(login).getLastRequestedPermission();
        // The first permission the app asks for after the Facebook login is storage.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        shadowOf(login).getNextStartedActivity();
        // Refused: the loader closes and nothing is asked again.
        login.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        // After the refusal, the last request is still the same object, so the app asked nothing
        // new.
        assertSame(asked, shadowOf(login).getLastRequestedPermission());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Granting and answering the same request lets the sign-up carry on to the form.
        login.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});

        Activity form = Screens.next();
        assertTrue(form instanceof ANPersonUpdateActivity);
        // The name comes from the Facebook profile; the rest is typed.
        assertEquals("Ana Lima", text(form, R.id.textinput_personupdate_name));
        type(form, R.id.textinput_personupdate_document, "75290813659");
        type(form, R.id.textinput_personupdate_birthdate, "02091995");
        type(form, R.id.textinput_personupdate_email, "ana.lima@example.com");
        type(form, R.id.textinput_personupdate_password, "analima1");
        type(form, R.id.textinput_personupdate_password_confirm, "analima1");
        click(form, R.id.button_personupdate_save);
        Activity success = Screens.next();
        assertTrue(success instanceof ANSuccessActivity);
        click(success, R.id.button_success_continue);
        // The login screen passes first; home comes next.
        Screens.next();
        Activity home = Screens.next();
        assertTrue(home instanceof ANHomeActivity);
        // The account is linked to the user id from the token.
        assertEquals("fb-1001", User.getAccount().getFacebookId());

        // The user leaves once home has loaded (its tabs must not change while it lays out).
        Screens.idle(3000);
        home.findViewById(R.id.button_personinfo_exit).performClick();
        // The exit dialog's negative button is the one that logs out: two screens follow, the last
        // being login, and no account remains.
        dialogAfter(null).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Screens.next();
        login = Screens.next();
        assertNull(User.getAccount());
        click(login, R.id.button_login_facebook);
        facebookAnswers(login, "token");
        facebookProfileLoads();
        // With the Facebook id now registered, the second login goes straight home, with the name
        // saved at sign-up.
        assertTrue(Screens.next() instanceof ANHomeActivity);
        assertEquals("Ana Lima", User.getAccount().getName());
    }

    @Test
    public void facebookCancelChangesNothingAndAnErrorOrNoNetworkIsShown() throws ReflectiveOperationException {
        Activity login = openLogin();
        click(login, R.id.button_login_facebook);
        facebookAnswers(login, "cancel");
        // Cancelling shows no dialog and starts no screen.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(shadowOf(login).peekNextStartedActivity() == null);

        click(login, R.id.button_login_facebook);
        facebookAnswers(login, "error");
        AlertDialog error = dialogAfter(null);
        assertEquals("Ocorreu um erro ao conectar com a sua conta do Facebook.", message(error));

        ConnectivityManager connectivity = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the app shows its network message before starting Facebook's
        // screen, so nothing is started and no account is created.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        click(login, R.id.button_login_facebook);
        assertEquals(login.getString(R.string.networkMessage), message(dialogAfter(error)));
        assertNull(shadowOf(login).peekNextStartedActivity());
        assertNull(User.getAccount());
    }
}
