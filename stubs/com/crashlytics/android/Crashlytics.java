// Stand-in for Fabric Crashlytics (com.crashlytics.sdk.android, on no registry): a caught exception
// the app reports goes to the log instead of a crash-reporting service.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    private static final String TAG = "Crashlytics";

    public static void logException(Throwable throwable) {
        Log.e(TAG, "logged exception", throwable);
    }
}
