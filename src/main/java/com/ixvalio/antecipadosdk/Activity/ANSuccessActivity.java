/*
 * Shows a success message passed in the MESSAGE extra. Both the continue button and back open
 * ANLoginActivity and finish this screen, passing on any login model received under
 * ANLoginActivity.USERLOGINMODEL.
 */
package com.ixvalio.antecipadosdk.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixvalio.antecipadosdk.Model.API.UserAPI.AuthenticationLoginRequest;
import com.ixvalio.antecipadosdk.R;

/**
 * Activity exibida quando a chamada é bem sucedida.
 */

public class ANSuccessActivity extends ANMasterActivity implements View.OnClickListener {

    /**
     * Parâmetro - Mensagem de sucesso
     */
    public static final String MESSAGE = "com.ixvalio.antecipadosdk.Activity.ANSuccessActivity.MESSAGE";

    /**
     * Componentes da tela
     */
    private TextView textviewSuccessMessage;
    private Button buttonSuccessContinue;

    /**
     * Modelo com os dados de login do usuário
     */
    private AuthenticationLoginRequest mUserLoginModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The toolbar comes from the base activity and may be null, so it is hidden only when
        // present.
        if (getToolbar() != null) {
            getToolbar().hide();
        }

        // The login model is optional; without it the login screen is opened with no model.
        if (getIntent().hasExtra(ANLoginActivity.USERLOGINMODEL)) {
            mUserLoginModel = getIntent().getParcelableExtra(ANLoginActivity.USERLOGINMODEL);
        }

        String message = getIntent().getStringExtra(MESSAGE);

        textviewSuccessMessage.setText(message);

        buttonSuccessContinue.setOnClickListener(this);

    }

    @Override
    public void setupView() {

        setContentView(R.layout.antecipado_activity_success);

        textviewSuccessMessage = (TextView) findViewById(R.id.textview_success_message);
        buttonSuccessContinue = (Button) findViewById(R.id.button_success_continue);

    }

    @Override
    public void onBackPressed() {
        // Back does not return to the previous screen; it takes the same path as the continue
        // button.
        goBackToRootActivity();
    }

    private void goBackToRootActivity() {
        Intent intent = new Intent(this, ANLoginActivity.class);

        if (mUserLoginModel != null) {
            intent.putExtra(ANLoginActivity.USERLOGINMODEL, mUserLoginModel);
        }

        startActivity(intent);
        // Finishing removes this screen, so it does not stay behind the login screen.
        finish();
    }

    @Override
    public void onClick(View view) {
        goBackToRootActivity();
    }

}
