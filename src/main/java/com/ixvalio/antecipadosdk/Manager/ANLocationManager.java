/*
 * Wraps a Google Play services client to supply the device location. The constructor only builds
 * the client, start() connects it, and onConnected reads the last known location and hands it to
 * the registered ChangeLocationHandler. startRequest() then asks the fused provider for periodic
 * high-accuracy updates, which onLocationChanged stores in mLocation and forwards. stopRequest()
 * and stop() undo these two steps. The handler and mLocation are the state shared by the
 * callbacks, and getLocation returns whichever fix was stored last.
 */
package com.ixvalio.antecipadosdk.Manager;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.ixvalio.antecipadosdk.Interfaces.ChangeLocationHandler;
import com.ixvalio.antecipadosdk.Utils.ANLog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

public class ANLocationManager implements GoogleApiClient.OnConnectionFailedListener, GoogleApiClient.ConnectionCallbacks, LocationListener {
    private static final String TAG = ANLocationManager.class.getSimpleName();

    /**
     * Preferred update period is 5000 ms; FASTEST_INTERVAL lets updates arrive as often as every
     * 2000 ms.
     */
    private static final int INTERVAL = 1000 * 5;
    private static final int FASTEST_INTERVAL = 1000 * 2;

    private ChangeLocationHandler mChangeLocationHandler;
    private GoogleApiClient mGoogleApiClient;
    private Location mLocation;
    private LocationRequest mLocationRequest;

    private final Context mContext;

    public ANLocationManager(Context context) {
        this.mContext = context;

        // Until setChangeLocationHandler is called, callbacks only store the location in
        // mLocation.
        mChangeLocationHandler = null;

        // The client is built here but not connected; connecting waits for start().
        buildGoogleApiClient();
    }

    private synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(mContext)
                .addApi(LocationServices.API)
                .addOnConnectionFailedListener(this)
                .addConnectionCallbacks(this)
                .build();
    }

    private void initLocationRequest() {
        // A fresh request is built on each startRequest call and replaces the previous one.
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(INTERVAL);
        mLocationRequest.setFastestInterval(FASTEST_INTERVAL);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    public void startRequest() {
        initLocationRequest();

        // Either fine or coarse permission is enough; with neither, the method returns silently
        // and no updates or error come back.
        if (ActivityCompat.checkSelfPermission(this.mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this.mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        // The fused API works on a connected client, so this call belongs after start() has led to
        // onConnected.
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
    }

    public void stopRequest() {
        // Only unregisters this listener; the client stays connected until stop().
        LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
    }

    /**
     * Start the connection to the location services.
     */
    public void start() {
        try {
            // Connect is skipped when the client is already connected, so repeated start() calls
            // do not reconnect; any exception is logged rather than thrown.
            if(mGoogleApiClient != null){
                if (!mGoogleApiClient.isConnected()){
                    mGoogleApiClient.connect();
                }
            }
        } catch (final Exception e) {
            ANLog.createLog(ANLog.LogType.ERROR, TAG, "ANLocationManager.start()", e);
        }
    }

    /**
     * Stop the connection to the location services.
     */
    public void stop() {
        // Only disconnects; removing the update listener is done separately by stopRequest().
        mGoogleApiClient.disconnect();
    }

    /**
     * Callback called when connection gets failed.
     *
     * @param connectionResult Result of the connection.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.d("LOCATION", "onConnectionFailed(" + connectionResult.toString() + ")");
    }

    /**
     * Callback called when the location services get connected.
     *
     * @param bundle Bundle with data.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Same permission rule as startRequest: without fine or coarse permission, no last
        // location is read and the handler is not called.
        if (ActivityCompat.checkSelfPermission(this.mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this.mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // The value is forwarded as getLastLocation returned it, with no null test, whereas
        // onLocationChanged skips null locations.
        mLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

        if (getChangeLocationHandler() != null) {
            getChangeLocationHandler().changeLocation(mLocation);
        }
    }

    /**
     * Callback called when the connection suspends.
     *
     * @param cause The cause of the suspension.
     */
    @Override
    public void onConnectionSuspended(int cause) {
        Log.d("LOCATION", "onConnectionSuspended(" + cause + ")");
    }

    /**
     * Get the current location.
     *
     * @return The current location.
     */
    public Location getLocation() {
        return mLocation;
    }

    /**
     * Getter for {@link ChangeLocationHandler}.
     *
     * @return The instance of {@link ChangeLocationHandler} handling location changes.
     */
    private ChangeLocationHandler getChangeLocationHandler() {
        return mChangeLocationHandler;
    }

    /**
     * Setter for {@link ChangeLocationHandler}.
     *
     * @param changeLocationHandler The new {@link ChangeLocationHandler} instance.
     */
    public void setChangeLocationHandler(final ChangeLocationHandler changeLocationHandler) {
        this.mChangeLocationHandler = changeLocationHandler;
    }

    /**
     * Callback called when a new location is received.
     *
     * @param location The object representing the received location.
     */
    @Override
    public void onLocationChanged(Location location) {
        // mLocation is overwritten even with null, but the handler is only notified for a non-null
        // location.
        this.mLocation = location;

        if (this.mLocation != null &&
                (getChangeLocationHandler() != null)) {
            getChangeLocationHandler().changeLocation(mLocation);
        }
    }
}
