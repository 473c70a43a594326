/*
 * Shows an about screen with a fixed version label, a logo loaded after a short delay, and a
 * button whose own text is opened in a browser. Five taps or one long press on the logo open a
 * prompt that flips a test-mode flag kept in shared preferences. Confirming the prompt closes the
 * screen.
 */
package com.ixvalio.antecipadosdk.Activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvalio.antecipadosdk.R;
import com.ixvalio.antecipadosdk.Utils.ANLog;
import com.ixvalio.antecipadosdk.Utils.ANUtils;
import com.ixvalio.antecipadosdk.Utils.Helpers.ANSharedPreferencesHelper;
import com.squareup.picasso.Picasso;

public class ANAboutActivity extends ANMasterActivity implements View.OnClickListener {

    private static final String TAG = "ANAboutActivity";

    private ImageView imageViewAboutLogo;
    private Button buttonAboutAntecipado;
    private TextView textViewAboutVersion;

    /**
     * Counts logo taps toward the test-mode prompt. It runs from 0 to 4 and goes back to 0 when
     * the prompt opens.
     */
    private int testModeClickAmount = 0;

    @Override
    public void setupView() {
        setContentView(R.layout.antecipado_activity_about);

        imageViewAboutLogo = (ImageView) findViewById(R.id.imageview_about_logo);
        buttonAboutAntecipado = (Button) findViewById(R.id.button_about_antecipado);
        textViewAboutVersion = (TextView) findViewById(R.id.textview_about_version);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Every view field used below is assigned in setupView, so that method has to have run
        // before this point or these calls throw NullPointerException.
        super.onCreate(savedInstanceState);

        buttonAboutAntecipado.setOnClickListener(this);

        try {

            /* VERSION */
            String text = "Versão: 2.2.24 / 94";

            textViewAboutVersion.setText(text);

        } catch (Exception ex) {

            textViewAboutVersion.setText("");
            ANLog.createLog(ANLog.LogType.ERROR, TAG, "version()", ex);
        }

        /* LOGO */
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                // If the configured logo fails to load, the bundled about logo is used instead,
                // scaled to fit inside the view.
                Picasso.get().load(getConfig().getLogoAntecipadoRes())
                        .error(R.drawable.logo_antecipado_about)
                        .resize(imageViewAboutLogo.getWidth(), imageViewAboutLogo.getHeight())
                        .centerInside()
                        .into(imageViewAboutLogo);
            }
        }, 150);

        imageViewAboutLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Worked count: taps one to four raise the counter from 0 to 4, and the fifth tap
                // finds 4, resets it to 0 and opens the prompt.
                if (testModeClickAmount < 4) {

                    testModeClickAmount++;
                } else {

                    testModeClickAmount = 0;

                    toggleTestMode();
                }
            }
        });

        imageViewAboutLogo.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                // A long press skips the tap count. Returning true consumes the event, so a plain
                // click is not also delivered.
                toggleTestMode();

                return true;
            }
        });
    }

    @Override
    public void onClick(View view) {

        if (view.equals(buttonAboutAntecipado)) {

            // The button's visible label serves as the address to open.
            String url = buttonAboutAntecipado.getText().toString();
            showWebBrowser(url);
        }
    }

    private void toggleTestMode() {

        // The flag is read once when the prompt opens and its inverse is written on confirm, so
        // the dialog wording always matches the change made.
        final boolean mode = ANSharedPreferencesHelper.isTestMode(this);
        String messageSuffix = (mode) ? "desativar" : "ativar";
        String okButtonTitle = (mode) ? "Desativar" : "Ativar";

        createQuestionDialog("Modo Teste?", "Deseja " + messageSuffix + " o modo teste?", okButtonTitle, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                boolean newMode = !mode;
                ANSharedPreferencesHelper.setTestMode(ANAboutActivity.this, newMode);

                showToast("Modo teste " + ((newMode) ? "ATIVADO" : "DESATIVADO") + " com sucesso!");
                finish();
            }
        }, "Cancelar", null).show();
    }

    private void showWebBrowser(String url) {

        try {

            if (!ANUtils.isValidUrl(url)) {
                url = "http://" + url;

                if (!ANUtils.isValidUrl(url)) {

                    return;
                }
            }

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);

        } catch (Exception ex) {

            // Any exception here, such as no app able to handle ACTION_VIEW, is logged and then
            // reported with the generic error.
            ANLog.createLog(ANLog.LogType.ERROR, TAG, "showWebBrowser()", ex);
            showErrorUnknown();
        }
    }
}
