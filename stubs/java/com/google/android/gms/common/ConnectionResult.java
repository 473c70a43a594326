// Stand-in for Google Play services (a program on the phone that Robolectric lacks): the result
// codes of a connection or availability check. This stand-in only ever reports SUCCESS.
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;
}
