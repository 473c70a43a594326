package com.ixvalio.antecipadosdk.Interfaces;

import android.location.Location;

/**
 * Receives the locations ANLocationManager gets.
 */
public interface ChangeLocationHandler {
    /**
     * @param location The new location. The first call, on connection, may pass null.
     */
    void changeLocation(Location location);
}
