package com.mopub.common;

import com.mopub.common.logging.MoPubLog;

/** Stand-in for the MoPub SDK's Preconditions (ad service, not served here). */
public final class Preconditions {
    public static void checkNotNull(Object object) {
        if (object == null) {
            throw new NullPointerException("Object can not be null.");
        }
    }

    public static final class NoThrow {
        /** Logs the message and answers false when the object is null. */
        public static boolean checkNotNull(Object object, String errorMessage) {
            if (object == null) {
                MoPubLog.e(errorMessage);
                return false;
            }
            return true;
        }
    }
}
