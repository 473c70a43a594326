package com.ixvalio.antecipadosdk.Activity;

import android.os.Bundle;

import com.ixvalio.antecipadosdk.AntecipadoAccount;
import com.ixvalio.antecipadosdk.R;
import com.ixvalio.antecipadosdk.Utils.ANLog;

/**
 * Entrada do SDK quando o app não informa um preAccount, e a tela para onde o logout volta.
 * A stored account goes on to the home screen, anyone else to the login screen. The screen
 * finishes itself, so back never returns to it.
 */
public class ANIntroActivity extends ANMasterActivity {

    private static final String TAG = "ANIntroActivity";

    @Override
    public void setupView() {
        setContentView(R.layout.antecipado_activity_intro_sdk);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getToolbar() != null) {
            getToolbar().hide();
        }

        if (AntecipadoAccount.isLogged()) {
            ANLog.createLog(ANLog.LogType.INFO, TAG, "Usuário logado, abrindo a home");
            startActivity(ANHomeActivity.getLaunchIntent(this));
        } else {
            ANLog.createLog(ANLog.LogType.INFO, TAG, "Sem usuário, abrindo o login");
            nextIntent(ANLoginActivity.class);
        }

        //Finaliza a intro para o usuário não conseguir voltar até ela
        finish();
    }
}
