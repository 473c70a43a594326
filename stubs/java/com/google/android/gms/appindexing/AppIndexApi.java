// Stand-in for Google Play services (a program on the phone that Robolectric lacks): starting and
// ending an indexed action. Indexing reports to Google, so both do nothing.
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.GoogleApiClient;

public class AppIndexApi {

    AppIndexApi() {}

    public void start(GoogleApiClient client, Action action) {
    }

    public void end(GoogleApiClient client, Action action) {
    }
}
