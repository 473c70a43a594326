/*
 * Walks from the manifest's launch intent to the login screen, then checks what the login screen
 * and the visitor's campaign list show. startToLogin drives the activities by hand. It waits for
 * each started intent and answers permission requests from the permissions the test has set. It
 * builds each next activity before stopping the previous one. setUp starts the replacement servers
 * and stops the shared location manager before every test.
 */
package com.ixvalio.antecipado;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvalio.antecipadosdk.Activity.ANHomeActivity;
import com.ixvalio.antecipadosdk.Activity.ANLoginActivity;
import com.ixvalio.antecipadosdk.App.ANApplication;
import com.ixvalio.antecipadosdk.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * The start (J1): the manifest's LAUNCHER activity leads through the SDK to the login screen; and
 * the campaign list (J9) that a visitor reaches from there.
 */
@RunWith(AppTestRunner.class)
public class StartTest {

    /**
     * Both location permissions; every test grants or denies them together.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    /**
     * Set anew in setUp for each test.
     */
    private Application app;

    @Before
    public void setUp() {
        ReplacementServers.start();
        app = RuntimeEnvironment.getApplication();
        // A screen an earlier test left open may keep the process-wide location client connected.
        ANApplication.stopLocationManager();
    }

    @Test
    public void launcherReachesTheLoginScreen() throws Exception {
        shadowOf(app).grantPermissions(LOCATION);
        Activity login = startToLogin();

        for (int id : new int[]{R.id.inputlayout_login_username, R.id.inputlayout_login_password, R.id.button_login_login,
                R.id.textview_login_forgotpassoword, R.id.button_login_facebook, R.id.button_login_signup, R.id.button_login_visit}) {
            // The resource entry name is the failure message, so the assertion names any view that
            // is not shown.
            assertTrue(login.getResources().getResourceEntryName(id), login.findViewById(id).isShown());
        }
        assertNotNull(((TextInputLayout) login.findViewById(R.id.inputlayout_login_username)).getEditText());
        assertEquals("Entrar como visitante", ((TextView) login.findViewById(R.id.button_login_visit)).getText().toString());
    }

    @Test
    public void launcherReachesTheLoginScreenWhenLocationIsDenied() throws Exception {
        // Denied rather than merely not granted, so the permission request is answered with a
        // denial.
        shadowOf(app).denyPermissions(LOCATION);
        assertTrue(startToLogin().findViewById(R.id.button_login_login).isShown());
    }

    @Test
    public void visitorSeesTheActiveCampaigns() throws Exception {
        shadowOf(app).grantPermissions(LOCATION);
        startToLogin().findViewById(R.id.button_login_visit).performClick();
        Activity home = Screens.next();
        assertTrue(home instanceof ANHomeActivity);

        RecyclerView list = home.findViewById(R.id.recyclerview_campaign_list);
        // The list fills from the server asynchronously, so the test waits until the adapter has
        // items.
        assertTrue(Screens.waitFor(() -> list.getAdapter().getItemCount() > 0));
        List<List<String>> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Scrolling to each position and idling lets the RecyclerView bind that row before its
            // holder is read.
            list.scrollToPosition(i);
            Screens.idle(50);
            rows.add(texts(list.findViewHolderForAdapterPosition(i).itemView));
        }
        // Exactly two active campaigns in this order, each row holding its campaign title and its
        // store name.
        assertEquals(2, rows.size());
        assertTrue(rows.get(0).toString(), rows.get(0).containsAll(List.of("Compre e Ganhe Cupons", "Supermercado Boa Compra")));
        assertTrue(rows.get(1).toString(), rows.get(1).containsAll(List.of("Números da Sorte de Verão", "Drogaria Vida Leve")));
        assertEquals(View.GONE, home.findViewById(R.id.textview_campaign_empty).getVisibility());
    }

    /**
     * Opens the manifest's LAUNCHER activity and follows the screens it opens up to the login
     * screen. As on a phone, a screen covered by the next one is stopped (LoadUserActivity then
     * stops its location client) and a location request is answered as the permissions stand.
     */
    private Activity startToLogin() throws ClassNotFoundException {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launch intent must resolve to IntroActivity, so the walk starts where the manifest
        // says the app starts.
        assertEquals(IntroActivity.class.getName(), launcher.getComponent().getClassName());
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(IntroActivity.class, launcher).setup();
        // At most six started intents are handled, permission answers included. The loop stops as
        // soon as the current screen is the login.
        for (int i = 0; i < 6 && !(screen.get() instanceof ANLoginActivity); i++) {
            Intent[] started = new Intent[1];
            // The one-element array carries the intent out of the lambda, which can only capture
            // effectively final locals.
            assertTrue(Screens.waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null));
            // An intent with no component is taken as the permission request. It is answered in
            // place, and no new screen is built.
            if (started[0].getComponent() == null) {
                PermissionsRequest request = shadowOf(screen.get()).getLastRequestedPermission();
                int[] results = new int[request.requestedPermissions.length];
                // Each result is the permission the app currently holds, PERMISSION_GRANTED or
                // PERMISSION_DENIED. So grantPermissions or denyPermissions in the test decides
                // the answer.
                for (int p = 0; p < results.length; p++) results[p] = app.checkSelfPermission(request.requestedPermissions[p]);
                screen.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
                continue;
            }
            // asSubclass throws ClassCastException if the named class is not an Activity.
            ActivityController<? extends Activity> next = Robolectric.buildActivity(
                    Class.forName(started[0].getComponent().getClassName()).asSubclass(Activity.class), started[0]).setup();
            // The old screen is paused and stopped only after the next one is set up.
            screen.pause().stop();
            screen = next;
        }
        // On failure, the message shows which screen the walk ended on.
        assertTrue(String.valueOf(screen.get()), screen.get() instanceof ANLoginActivity);
        return screen.get();
    }

    /**
     * Keeps hidden and empty TextViews too, in depth-first child order, so each row's list holds
     * every text view it contains.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }
}
