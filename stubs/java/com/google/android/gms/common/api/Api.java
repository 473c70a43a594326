// Stand-in for Google Play services (a program on the phone that Robolectric lacks): names an API
// that a GoogleApiClient is built with. It carries only its name.
package com.google.android.gms.common.api;

public final class Api {

    private final String mName;

    public Api(String name) {
        mName = name;
    }

    @Override
    public String toString() {
        return mName;
    }
}
