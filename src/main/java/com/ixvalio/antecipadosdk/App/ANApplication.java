/*
 * Configures the BUService client when the app starts and keeps a static context and one shared
 * location manager. initializeService is public and static, so it can also be called outside
 * onCreate. The location methods depend on it: until it runs, they log an error and return null.
 */
package com.ixvalio.antecipadosdk.App;

import android.app.Application;
import android.content.Context;
import android.location.Location;

import com.ixvalio.antecipadosdk.AntecipadoConfig;
import com.ixvalio.antecipadosdk.Manager.ANLocationManager;
import com.ixvalio.antecipadosdk.R;
import com.ixvalio.antecipadosdk.Utils.ANLog;
import com.ixvalio.baseunica.services.BUService;
import com.facebook.appevents.AppEventsLogger;

public class ANApplication extends Application {

    /**
     * Set by initializeService; the location methods use it to detect that setup has not run.
     */
    private static Context context;
    private static ANLocationManager mLocationManager;

    @Override
    public void onCreate() {
        super.onCreate();

        initializeService(this);
        AppEventsLogger.activateApp(this);
    }

    public static void initializeService(Context context){
        ANApplication.context = context;
        BUService.setAuthorization(context.getString(R.string.baseunica_hash));
        BUService.setBaseUrl(context.getString(R.string.api_baseunica));
        BUService.setBaseUnicaTimeOut(10);
        BUService.setBuModeDebug(AntecipadoConfig.getInstance().isDebug());
    }

    /**
     * The manager is created once and reused, but start is called on every call.
     */
    public static ANLocationManager startLocationManager(){

        if (context == null){
            ANLog.createLog(ANLog.LogType.ERROR, "ANApplication", "ANApplication not initialized");
            return null;
        }

        if (mLocationManager == null) {
            mLocationManager = new ANLocationManager(context);
        }

        mLocationManager.start();
        return mLocationManager;
    }

    /**
     * Returns null when setup has not run or startLocationManager was never called.
     */
    public static Location getLocation() {

        if (context == null){
            ANLog.createLog(ANLog.LogType.ERROR, "ANApplication", "ANApplication not initialized");
            return null;
        }

        if (mLocationManager == null) {
            return null;
        }
        return mLocationManager.getLocation();
    }

    /**
     * Stops the manager but keeps the instance, so a later startLocationManager restarts the same
     * one.
     */
    public static void stopLocationManager() {
        if (mLocationManager != null) {
            mLocationManager.stop();
        }
    }
}
