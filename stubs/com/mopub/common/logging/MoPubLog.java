package com.mopub.common.logging;

import android.util.Log;

/** Stand-in for the MoPub SDK's MoPubLog (ad service, not served here): writes to the Android log. */
public class MoPubLog {
    private static final String TAG = "MoPub";

    public static void d(String message) {
        Log.d(TAG, message);
    }

    public static void e(String message) {
        Log.e(TAG, message);
    }
}
