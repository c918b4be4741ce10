package com.mintegral.msdk.base.utils;

import android.util.Log;

/** Stand-in for the Mintegral ad SDK's logger (ad service, not served here): writes to the Android log. */
public class Logger {
    public static void error(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }
}
