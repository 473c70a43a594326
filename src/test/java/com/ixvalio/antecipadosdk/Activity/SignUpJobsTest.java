package com.ixvalio.antecipadosdk.Activity;

import static com.ixvalio.antecipadosdk.Activity.AccountJobsTest.click;
import static com.ixvalio.antecipadosdk.Activity.AccountJobsTest.dialogAfter;
import static com.ixvalio.antecipadosdk.Activity.AccountJobsTest.error;
import static com.ixvalio.antecipadosdk.Activity.AccountJobsTest.message;
import static com.ixvalio.antecipadosdk.Activity.AccountJobsTest.openLogin;
import static com.ixvalio.antecipadosdk.Activity.AccountJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.widget.ListView;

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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/** J7 (with J37 CEP search, J38 state and city, J39 date picker) and J5: new accounts, by form or Facebook. */
@RunWith(AppTestRunner.class)
public class SignUpJobsTest {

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

    private static String text(Activity screen, int inputLayout) {
        return ((TextInputLayout) screen.findViewById(inputLayout)).getEditText().getText().toString();
    }

    /** Picks the list row with the given text. */
    private static void pick(ListView list, String row) {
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
        assertTrue(finished.isFinishing());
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
        assertEquals("604.173.829-87", text(form, R.id.textinput_personupdate_document));

        click(form, R.id.imagebutton_personupdate_birthdate);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(1992, Calendar.MARCH, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle(0);
        assertEquals("15/03/1992", text(form, R.id.textinput_personupdate_birthdate));

        ((TextInputLayout) form.findViewById(R.id.textinput_personupdate_state)).getEditText().performClick();
        Intent askedState = shadowOf(form).getNextStartedActivityForResult().intent;
        Activity states = Screens.next();
        assertTrue(states instanceof ANListStateActivity);
        pick(states.findViewById(R.id.listview_state_liststates), "São Paulo");
        Activity cities = Screens.next();
        assertTrue(cities instanceof ANListCityActivity);
        pick(cities.findViewById(R.id.listview_city_listcity), "Campinas");
        answer(form, askedState, cities);
        assertEquals("SP", text(form, R.id.textinput_personupdate_state));
        assertEquals("Campinas", text(form, R.id.textinput_personupdate_city));

        click(form, R.id.button_personupdate_searchzipcode);
        Intent askedAddress = shadowOf(form).getNextStartedActivityForResult().intent;
        Activity search = Screens.next();
        assertTrue(search instanceof ANSearchAddressActivity);
        ((android.widget.EditText) search.findViewById(R.id.edittext_searchaddress_address)).setText("barao jaguara campinas");
        click(search, R.id.button_searchaddress_search);
        ListView found = search.findViewById(R.id.listview_searchaddress_result);
        assertTrue(Screens.waitFor(() -> found.getAdapter().getCount() == 1));
        found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
        answer(form, askedAddress, search);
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
        assertTrue(Screens.next() instanceof ANLoginActivity);
        assertTrue(Screens.next() instanceof ANHomeActivity);
        User user = User.getAccount();
        assertEquals("Carla Nova Souza", user.getName());
        assertEquals("60417382987", user.getDocument());
        assertEquals("15/03/1992", user.getDateOfBirth());
        assertEquals("Campinas", user.getCity());
        assertEquals("carla123", user.getPassword());
    }
}
