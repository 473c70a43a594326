package com.ixvalio.antecipadosdk.GCMNotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.ixvalio.antecipado.AppTestRunner;
import com.ixvalio.antecipado.GCMNotification.InstanceIDListenerService;
import com.ixvalio.antecipado.GCMNotification.PushService;
import com.ixvalio.antecipado.IntroActivity;
import com.ixvalio.antecipado.ReplacementServers;
import com.ixvalio.antecipado.Screens;
import com.ixvalio.antecipadosdk.Activity.ANHomeActivity;
import com.ixvalio.antecipadosdk.Fragments.CampaignJobsTest;
import com.ixvalio.antecipadosdk.Activity.ANLoginActivity;
import com.ixvalio.antecipadosdk.AntecipadoAccount;
import com.ixvalio.antecipadosdk.Host;
import com.ixvalio.antecipadosdk.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

/** B1–B4: the push token, its refresh, push messages and the SDK's own push path. */
@RunWith(AppTestRunner.class)
public class PushJobsTest {

    private Application app;

    @Before
    public void setUp() {
        ReplacementServers.start();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @Test
    public void splashTokenIsStoredAndRegisteredOnceLoggedInThenRefreshed() {
        Activity screen = Robolectric.buildActivity(IntroActivity.class).setup().get();
        Robolectric.buildIntentService(PushService.class, nextStarted(PushService.class)).create().handleIntent();
        String token = tokenDevice();
        assertNotNull(token);

        while (!(screen instanceof ANLoginActivity)) screen = Screens.next();
        // Mistake: the user looks around as a visitor first; nothing is sent without an account.
        screen.findViewById(R.id.button_login_visit).performClick();
        Activity visitorHome = Screens.next();
        Screens.idle(500);
        assertTrue(logs("PushRegistration").isEmpty());

        // Logged in, the home sends the stored token to push/register.
        AntecipadoAccount.forceLoging(visitorHome);
        Activity home = Host.login(Screens.next(), Host.MARIA, Host.MARIA_PASSWORD);
        assertTrue(home instanceof ANHomeActivity);
        assertTrue(Screens.waitFor(() -> logs("PushRegistration").stream().anyMatch(m -> m.contains("register success") && m.contains(token))));

        // B2: the refresh drops that registration on the server (found there by the token), then fetches the token again.
        Robolectric.buildService(InstanceIDListenerService.class).create().startCommand(0, 1);
        assertTrue(Screens.waitFor(() -> logs("PushRegistration").contains("Push unregister success (1)")));
        assertNull(tokenDevice());
        Robolectric.buildIntentService(PushService.class, nextStarted(PushService.class)).create().handleIntent();
        assertEquals(token, tokenDevice());
    }

    @Test
    public void pushMessagesNotifyAndTheTapOpensHomeWithTheMessage() {
        Host.builder().setIconNotificationRes(R.drawable.ic_logo_notification).build().start();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        receive("text", "Nova campanha no ar", "message", "ignorada");
        Notification first = shadowOf(notifications).getNotification(6565);
        assertEquals("Nova campanha no ar", first.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.ic_logo_notification, first.getSmallIcon().getResId());
        // A blank "text" falls back to "message"; the newer message takes the same place in the tray.
        receive("text", "  ", "message", "Seu cupom chegou");
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        Notification notification = shadowOf(notifications).getNotification(6565);
        assertEquals("Seu cupom chegou", notification.extras.getString(Notification.EXTRA_TEXT));

        Activity home = Screens.open(shadowOf(notification.contentIntent).getSavedIntent());
        assertTrue(home instanceof ANHomeActivity);
        assertEquals("Seu cupom chegou", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Behind the message the home shows its campaigns.
        assertTrue(Screens.waitFor(() -> !CampaignJobsTest.titles(home).isEmpty()));

        // Mistake: a message with neither field filled in shows nothing.
        notifications.cancelAll();
        receive("text", " ", "title", "Sem texto");
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    @Test
    public void sdkPushPathRegistersOnlyALoggedInUserAndRefreshReplacesTheRegistration() {
        // Mistake: the SDK's push service runs before anyone logs in: no token is kept.
        Robolectric.buildIntentService(AntecipadoPushService.class, new Intent()).create().handleIntent();
        assertNull(tokenDevice());

        Host.loginMaria();
        Robolectric.buildService(ANInstanceIDListenerService.class).create().startCommand(0, 1);
        Robolectric.buildIntentService(AntecipadoPushService.class, nextStarted(AntecipadoPushService.class)).create().handleIntent();
        String token = tokenDevice();
        assertNotNull(token);
        assertTrue(Screens.waitFor(() -> logs("RegistrationService").stream().anyMatch(m -> m.contains("register success") && m.contains(token))));

        // A second refresh finds that registration on the server by its token.
        Robolectric.buildService(ANInstanceIDListenerService.class).create().startCommand(0, 1);
        assertNull(tokenDevice());
        assertTrue(Screens.waitFor(() -> logs("RegistrationService").contains("Push unregister success (1)")));
        nextStarted(AntecipadoPushService.class);
    }

    /** A GCM message as the listener service receives it. */
    private void receive(String... keysAndValues) {
        Intent message = new Intent().putExtra("from", "100000000001");
        for (int i = 0; i < keysAndValues.length; i += 2) message.putExtra(keysAndValues[i], keysAndValues[i + 1]);
        Robolectric.buildService(ANGcmListenerService.class, message).create().startCommand(0, 1);
    }

    /** The next service the app starts of that class (Facebook's SDK starts Google's too), or fails. */
    private Intent nextStarted(Class<?> service) {
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(service.getName())) return i;
        }
        throw new AssertionError(service.getSimpleName() + " not started");
    }

    private String tokenDevice() {
        return PreferenceManager.getDefaultSharedPreferences(app).getString("tokenDevice", null);
    }

    private static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.toList());
    }
}
