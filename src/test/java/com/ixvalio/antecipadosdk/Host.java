package com.ixvalio.antecipadosdk;

import android.app.Activity;
import android.support.design.widget.TextInputLayout;

import com.ixvalio.antecipado.Screens;
import com.ixvalio.antecipadosdk.Activity.ANLoginActivity;

import org.robolectric.Robolectric;

/** Drives the SDK as a host app does: from one of its activities, through the Builder and the SDK's screens. */
public final class Host {

    public static final String MARIA = "maria.teste@example.com";
    public static final String MARIA_PASSWORD = "senha123";

    private Host() { }

    /** A host activity and a Builder with the app's credentials and no location (no permission dialog). */
    public static Antecipado.Builder builder() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        return new Antecipado.Builder(host)
                .setApplicationId(host.getString(R.string.campanhas_api_key))
                .setApplicationSecret(host.getString(R.string.campanhas_api_secret))
                .setUseLocation(false);
    }

    /** Starts the SDK and follows its screens to the first one of that type. */
    public static <T extends Activity> T start(Antecipado.Builder builder, Class<T> until) {
        builder.build().start();
        Activity screen;
        do {
            screen = Screens.next();
        } while (screen != null && !until.isInstance(screen));
        return until.cast(screen);
    }

    /** Types the credentials on the login screen, taps Entrar and returns the next screen (the home). */
    public static Activity login(Activity loginScreen, String user, String password) {
        ((TextInputLayout) loginScreen.findViewById(R.id.inputlayout_login_username)).getEditText().setText(user);
        ((TextInputLayout) loginScreen.findViewById(R.id.inputlayout_login_password)).getEditText().setText(password);
        loginScreen.findViewById(R.id.button_login_login).performClick();
        return Screens.next();
    }

    /** Logs Maria in through the SDK's login screen and returns her home. */
    public static Activity loginMaria() {
        return login(start(builder(), ANLoginActivity.class), MARIA, MARIA_PASSWORD);
    }
}
