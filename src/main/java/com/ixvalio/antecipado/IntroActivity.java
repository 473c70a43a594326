/*
 * Shows a splash screen that starts crash reporting and, when Google Play services are available,
 * the push service. After one second it hands control to the Antecipado SDK and closes itself. The
 * SDK is configured through Antecipado.Builder with API credentials from string resources. The
 * build flavor decides whether custom logos are supplied. The result-listener methods only write
 * log entries.
 */
package com.ixvalio.antecipado;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.ixvalio.antecipado.GCMNotification.PushService;
import com.ixvalio.antecipadosdk.Antecipado;
import com.ixvalio.antecipadosdk.PreConfig.ANToken;
import com.ixvalio.antecipadosdk.PreConfig.AntecipadoResultListener;
import com.ixvalio.antecipadosdk.Utils.ANLog;
import com.ixvalio.antecipadosdk.Utils.ANUtils;

import io.fabric.sdk.android.Fabric;

public class IntroActivity extends AppCompatActivity implements AntecipadoResultListener {

    private static final String MUELLER_JOINVILLE = "muellerjoinville";
    private static final int SPLASH_DISPLAY_LENGTH = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Crash reporting is set up first in onCreate so that later failures in this activity are
        // reported.
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_intro);

        if(getSupportActionBar() != null)
            getSupportActionBar().hide();

        // Devices without Play services skip this, so no push service runs there.
        if(ANUtils.checkPlayServices(this)) {
            startService(new Intent(this, PushService.class));
        }

        // The delay is SPLASH_DISPLAY_LENGTH milliseconds, and the intro layout stays visible
        // during it.
        new Handler().postDelayed(new Runnable() {


            @Override
            public void run() {
                startAntecipado();
            }
        }, SPLASH_DISPLAY_LENGTH);
    }

    private void startAntecipadoTest() {
        ANToken token = new ANToken(this, "YOUR_PRE_ACCOUNT_TOKEN");
        token.setDomain("com.ixvalio.iguatemi");


        new Antecipado.Builder(this)
                .setApplicationId(getString(R.string.campanhas_api_key))
                .setApplicationSecret(getString(R.string.campanhas_api_secret))
                .setHideActionBar(false)
                .setDisplayHomeAsUpEnabled(true)
                .setBackgroundRes(R.color.accent)
                .setLogoAntecipadoRes(R.drawable.logo_antecipado_about)
                .setLogoAntecipadoLoginRes(R.drawable.logo_landscape)
                .setIconNotificationRes(R.drawable.ic_logo_notification)
                .setPreAccount(token)
                .build().start();
    }

    private void startAntecipado() {
        Antecipado.Builder builder = new Antecipado.Builder(this)
                .setApplicationId(getString(R.string.campanhas_api_key))
                .setApplicationSecret(getString(R.string.campanhas_api_secret))
                .setHideActionBar(true)
                .setIconsColorRes(R.color.icons_color)
                .setHideButtonFacebookLogin(false)
                .setDisplayHomeAsUpEnabled(false)
                .setIconNotificationRes(R.drawable.ic_logo_notification);

        // The MUELLER_JOINVILLE flavor passes no logo resources to the builder, while every other
        // flavor passes both.
        if(!BuildConfig.FLAVOR.equals(MUELLER_JOINVILLE)){
            builder.setLogoAntecipadoRes(R.drawable.logo_antecipado_about);
            builder.setLogoAntecipadoLoginRes(R.drawable.logo_landscape);
        }

        builder.build().start();

        // Finishing after start destroys the splash, so Back from the SDK's screens does not
        // return here.
        finish();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState){
        try{
            // If restoring saved state throws, the error is logged and a fresh IntroActivity is
            // launched instead of crashing.
            super.onRestoreInstanceState(savedInstanceState);
        }
        catch (Exception e)
        {
            ANLog.createLog(ANLog.LogType.ERROR, IntroActivity.class.getSimpleName(), "onRestoreInstance", e);
            Intent i = new Intent(this, IntroActivity.class);
            // CLEAR_TOP with SINGLE_TOP reuses an IntroActivity already at the top instead of
            // stacking another. NEW_TASK lets the launch start a task when needed.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        }
    }

    @Override
    public void antecipadoSuccess(ANToken token) {
        // Only logs the person token; a null token is ignored.
        if(token != null){
            Log.d("ANTECIPADO", "NEW TOKEN -> " + token.getPersonToken());
        }
    }

    @Override
    public void antecipadoError(int idErrorType, String errorMessage) {
        Log.d("ANTECIPADO", "Error -> " + errorMessage);
    }
}
