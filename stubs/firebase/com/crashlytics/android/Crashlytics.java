// Stand-in for Crashlytics (com.crashlytics.sdk.android:crashlytics), which no registry here serves: logs each reported exception.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    public static void logException(Throwable throwable) {
        Log.w("Crashlytics", "non-fatal: " + throwable, throwable);
    }
}
