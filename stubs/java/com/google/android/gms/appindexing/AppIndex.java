// Stand-in for Google Play services (a program on the phone that Robolectric lacks): the App
// Indexing entry points. Indexing reports to Google, so here it does nothing.
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.Api;

public final class AppIndex {

    public static final Api API = new Api("AppIndex.API");

    public static final AppIndexApi AppIndexApi = new AppIndexApi();

    private AppIndex() {}
}
