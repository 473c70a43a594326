/*
 * Robolectric checks of the start path, in which IntroActivity hands over to LoadUserActivity.
 * LoadUserActivity answers the location request and goes on to ANIntroActivity, then to login or
 * home. Each test starts the replacement servers first, and Screens.leave closes its screens
 * afterwards. launch and Screens.next walk the screens in the order the app opens them. The tests
 * cover a second start with a stored account, a denied or interrupted location request, a warning
 * that must appear only once, and the SDK builder's check of its credentials.
 */
package com.ixvalio.antecipado;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.design.widget.TextInputLayout;

import com.ixvalio.antecipadosdk.Activity.ANHomeActivity;
import com.ixvalio.antecipadosdk.Activity.ANIntroActivity;
import com.ixvalio.antecipadosdk.Activity.ANLoginActivity;
import com.ixvalio.antecipadosdk.Antecipado;
import com.ixvalio.antecipadosdk.PreConfig.LoadUserActivity;
import com.ixvalio.antecipadosdk.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** J1: the launcher's splash starts the SDK, which opens the login screen or, for a stored account, home. */
@RunWith(AppTestRunner.class)
public class StartJobsTest {

    @Before
    public void setUp() {
        ReplacementServers.start();
    }

    @After
    public void tearDown() {
        Screens.leave();
    }

    /**
     * Returns LoadUserActivity itself, so a test can answer the permission request that screen
     * made.
     */
    private static Activity launch() {
        Robolectric.buildActivity(IntroActivity.class).setup();
        Activity loadUser = Screens.next();
        assertTrue(loadUser instanceof LoadUserActivity);
        return loadUser;
    }

    @Test
    public void splashWithLocationOpensLoginThenALoggedInUserGoesHome() {
        // Granted before launch, so LoadUserActivity finds location already allowed and goes on by
        // itself.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        launch();
        assertTrue(Screens.next() instanceof ANIntroActivity);
        Activity login = Screens.next();
        assertTrue(login instanceof ANLoginActivity);

        ((TextInputLayout) login.findViewById(R.id.inputlayout_login_username)).getEditText().setText("390.533.447-05");
        ((TextInputLayout) login.findViewById(R.id.inputlayout_login_password)).getEditText().setText("senha123");
        login.findViewById(R.id.button_login_login).performClick();
        // A successful login goes straight to home.
        assertTrue(Screens.next() instanceof ANHomeActivity);

        // Second start in the same test: the account kept from the login above takes the user home
        // without the login screen.
        launch();
        assertTrue(Screens.next() instanceof ANIntroActivity);
        assertTrue(Screens.next() instanceof ANHomeActivity);
    }

    @Test
    public void deniedLocationStillReachesLogin() {
        // No permissions are granted in this test, so LoadUserActivity has asked for them and
        // waits for the answer.
        Activity loadUser = launch();
        String[] asked = shadowOf(loadUser).getLastRequestedPermission().requestedPermissions;
        // The answer reuses the request's own code and permission names, with one DENIED for each
        // of the two location permissions.
        loadUser.onRequestPermissionsResult(shadowOf(loadUser).getLastRequestedPermission().requestCode, asked, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertTrue(Screens.next() instanceof ANIntroActivity);
        assertTrue(Screens.next() instanceof ANLoginActivity);
    }

    @Test
    public void leavingBeforeTheFirstLocationGoesOnOnReturn() {
        // LoadUserActivity is built by hand from the started intent, not through Screens.next, to
        // keep its controller for the pause, stop and restart below.
        Robolectric.buildActivity(IntroActivity.class).setup();
        Intent[] started = new Intent[1];
        // The one-element array carries the intent out of the lambda, which can only capture
        // effectively final locals.
        assertTrue(Screens.waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null));
        ActivityController<LoadUserActivity> loadUser = Robolectric.buildActivity(LoadUserActivity.class, started[0]).setup();
        // Dropping the LoadUserActivity intent means any intent found later was started after it.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        // The user allows location and leaves the app before the first location comes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        String[] asked = shadowOf(loadUser.get()).getLastRequestedPermission().requestedPermissions;
        loadUser.get().onRequestPermissionsResult(shadowOf(loadUser.get()).getLastRequestedPermission().requestCode, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // The screen is stopped after the grant and before any location arrives. After 300 ms of
        // idling nothing has been started, so the splash waits.
        loadUser.pause().stop();
        Screens.idle(300);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // Back in the app, the splash goes on.
        loadUser.restart().resume();
        // Returning to the screen is enough for the start to go on to ANIntroActivity.
        assertTrue(Screens.next() instanceof ANIntroActivity);
        // The hand-built controller is taken through to destroy within the test.
        loadUser.pause().stop().destroy();
    }

    @Test
    public void cyanogenModDeviceIsWarnedOnlyOnce() {
        // The package manager now reports this system feature, which the SDK checks before it
        // shows its warning.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature("com.cyanogenmod.android", true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Activity loadUser = launch();
        assertTrue(Screens.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Atenção", shadowOf(alert).getTitle().toString());
        assertEquals(loadUser.getString(R.string.message_alert_cyanogen), shadowOf(alert).getMessage().toString());
        // Pressing the warning's positive button lets the start go on to intro and then login.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Screens.next() instanceof ANIntroActivity);
        assertTrue(Screens.next() instanceof ANLoginActivity);

        // On the second start the latest alert is still the first one, so no second warning was
        // shown.
        launch();
        assertTrue(Screens.next() instanceof ANIntroActivity);
        assertEquals(alert, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void builderRefusesBlankOrMissingCredentials() {
        // A bare Activity is enough to host the builder.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Four cases: an ID of one space, a secret of two spaces, a null ID and a null secret.
        // Whitespace alone counts as missing, and all four give the same message.
        for (String[] credentials : new String[][]{{" ", "secret"}, {"id", "  "}, {null, "secret"}, {"id", null}}) {
            try {
                new Antecipado.Builder(host).setApplicationId(credentials[0]).setApplicationSecret(credentials[1]).build();
                // AssertionError is not an IllegalArgumentException, so it escapes the catch and
                // fails the test.
                throw new AssertionError("built with " + credentials[0] + "/" + credentials[1]);
            } catch (IllegalArgumentException expected) {
                assertEquals("Application ID or Application Secret is null", expected.getMessage());
            }
        }
    }
}
