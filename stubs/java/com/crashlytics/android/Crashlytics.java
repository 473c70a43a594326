// Stand-in for Crashlytics (a crash-reporting service, not served here): the user details and log
// lines it would send are dropped.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    public Crashlytics() {
    }

    public static void setUserIdentifier(String identifier) {
    }

    public static void setUserEmail(String email) {
    }

    public static void setUserName(String name) {
    }

    public static void log(int priority, String tag, String msg) {
    }
}
