/*
 * Tests a host app that starts the SDK with a pre-account, either a person token or a person to
 * register, and checks that it reaches the home screen or fails through the listener. Each test
 * builds a bare host activity and starts the SDK through the Builder. It expects LoadUserActivity
 * first, then checks the next screen, the signed-in User and the strings the shared listener
 * appends to results. setUp starts the replacement servers and grants location before each test,
 * and tearDown calls Screens.leave after it.
 */
package com.ixvalio.antecipadosdk.PreConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixvalio.antecipado.AppTestRunner;
import com.ixvalio.antecipado.ReplacementServers;
import com.ixvalio.antecipado.Screens;
import com.ixvalio.antecipadosdk.Activity.ANHomeActivity;
import com.ixvalio.antecipadosdk.Antecipado;
import com.ixvalio.antecipadosdk.Model.User;
import com.ixvalio.antecipadosdk.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** J2 and J3: a host app starts the SDK with a pre-account (a person token, or a person to register). */
@RunWith(AppTestRunner.class)
public class PreAccountJobsTest {

    /**
     * A person token the replacement server accepts; the first test expects it to sign in Maria
     * and become her stored userToken.
     */
    private static final String MARIA_TOKEN = "b7e4c1d2a9f04e6b8c3d5a7f1e2b9c40";

    /**
     * Collects one string per callback in arrival order, so a whole sequence of outcomes can be
     * checked with a single toString comparison.
     */
    private final List<String> results = new ArrayList<>();
    private final AntecipadoResultListener listener = new AntecipadoResultListener() {
        @Override
        public void antecipadoError(int errorCode, String message) {
            // Errors are recorded as code and message, e.g. "404 Token de usuário inválido".
            results.add(errorCode + " " + message);
        }

        @Override
        public void antecipadoSuccess(ANToken token) {
            // Records "success null" when the callback passes no token or one without a person
            // token, which is what a token start produces.
            results.add("success " + (token == null ? null : token.getPersonToken()));
        }
    };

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

    /** The host's own start of the SDK; answers the LoadUserActivity it opens. */
    private static Activity startSdk(AntecipadoPreConfig preAccount) {
        // A plain activity stands in for the host app that builds and starts the SDK.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        new Antecipado.Builder(host)
                .setApplicationId(host.getString(R.string.campanhas_api_key))
                .setApplicationSecret(host.getString(R.string.campanhas_api_secret))
                .setPreAccount(preAccount)
                .build().start();
        // The first screen the SDK opens must be LoadUserActivity for any pre-account; the tests
        // then follow it to home or watch it finish.
        Activity loadUser = Screens.next();
        assertTrue(loadUser instanceof LoadUserActivity);
        return loadUser;
    }

    @Test
    public void tokenLogsTheUserInOnceThenSkipsTheCallAndAnUnknownTokenFails() {
        startSdk(new ANToken(listener, MARIA_TOKEN));
        assertTrue(Screens.next() instanceof ANHomeActivity);
        assertEquals("Maria Teste da Silva", User.getAccount().getName());
        assertEquals(MARIA_TOKEN, User.getAccount().userToken);
        assertEquals("[success null]", results.toString());

        // A second start with the same token must reach home again and report success a second
        // time.
        startSdk(new ANToken(listener, MARIA_TOKEN));
        assertTrue(Screens.next() instanceof ANHomeActivity);
        assertEquals("[success null, success null]", results.toString());
        // Only the first start asked the server.
        assertEquals(1, ShadowLog.getLogs().stream().filter(log -> log.msg.startsWith("Antecipado personToken")).count());

        // Clearing first lets the failing case be checked as the only entry.
        results.clear();
        Activity loadUser = startSdk(new ANToken(listener, "0000unknown0000"));
        // The error comes back asynchronously after the server call, so the test waits for the
        // first result before asserting.
        assertTrue(Screens.waitFor(() -> !results.isEmpty()));
        assertEquals("[404 Token de usuário inválido]", results.toString());
        // On failure, LoadUserActivity finishes and no account is left signed in.
        assertTrue(Screens.waitFor(loadUser::isFinishing));
        assertNull(User.getAccount());
    }

    @Test
    public void offlineOrEmptyTokenShowsADialogThatClosesTheSdkWithoutCallback() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so connectivity can be restored before the empty-token case.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // A null active network makes the SDK treat the device as offline, which yields the
        // "Verifique sua rede" dialog.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Activity loadUser = startSdk(new ANToken(listener, MARIA_TOKEN));
        assertTrue(Screens.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Verifique sua rede", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Screens.waitFor(loadUser::isFinishing));

        shadowOf(connectivity).setActiveNetworkInfo(online);
        loadUser = startSdk(new ANToken(listener, ""));
        // getLatestAlertDialog would still return the offline dialog, so the test waits until a
        // different dialog has appeared.
        assertTrue(Screens.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog));
        assertEquals("Ops", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Screens.waitFor(loadUser::isFinishing));
        // Neither the offline dialog nor the empty-token dialog reports anything to the listener.
        assertTrue(results.isEmpty());
    }

    @Test
    public void personIsRegisteredAndItsTokenHandedBackThenAnInvalidCpfFails() {
        ANPerson person = new ANPerson(listener, "318.402.957-32");
        person.setName("Pessoa Pré Cadastro");
        person.setEmail("pre.cadastro@example.com");
        person.setDateOfBirth("14/02/1988");
        person.setState("SP");
        startSdk(person);
        assertTrue(Screens.next() instanceof ANHomeActivity);
        User user = User.getAccount();
        // The CPF is stored without punctuation: "318.402.957-32" becomes "31840295732".
        assertEquals("31840295732", user.getDocument());
        assertEquals("Pessoa Pré Cadastro", user.getName());
        assertEquals("14/02/1988", user.getDateOfBirth());
        assertEquals("[success " + user.userToken + "]", results.toString());
        // The person token returned for the new registration has 32 characters, the same length as
        // MARIA_TOKEN.
        assertEquals(32, user.userToken.length());

        results.clear();
        // This CPF differs from the valid one only in its last digit, and the server answers 400.
        Activity loadUser = startSdk(new ANPerson(listener, "318.402.957-33"));
        assertTrue(Screens.waitFor(() -> !results.isEmpty()));
        assertEquals("[400 CPF inválido]", results.toString());
        assertTrue(Screens.waitFor(loadUser::isFinishing));
    }
}
