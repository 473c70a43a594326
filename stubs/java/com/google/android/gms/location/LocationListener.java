// Stand-in for Google Play services (a program on the phone that Robolectric lacks): receives the
// locations that FusedLocationProviderApi hands on from android.location.LocationManager.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
