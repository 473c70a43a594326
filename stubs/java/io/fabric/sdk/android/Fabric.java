// Stand-in for Fabric (a crash-reporting service, not served here): starting the kits does
// nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private Fabric() {}

    public static Fabric with(Context context, Kit... kits) {
        return new Fabric();
    }
}
