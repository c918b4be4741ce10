package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.os.Looper;

import java.util.UUID;

/**
 * Stand-in for Google Mobile Ads' AdvertisingIdClient (ad service, not served here). Answers as a
 * device with default settings: one advertising id for the process and ad tracking not limited,
 * unless a test's call to setLimitAdTrackingEnabled limits it. Like the service, it refuses the
 * main thread.
 */
public class AdvertisingIdClient {
    /**
     * A new id for each process, unlike a device's id, which lasts until it is reset.
     */
    private static final String ADVERTISING_ID = UUID.randomUUID().toString();
    private static boolean limitAdTracking;

    /** For tests: the device's "opt out of ads personalisation" setting. */
    public static void setLimitAdTrackingEnabled(boolean limited) {
        limitAdTracking = limited;
    }

    public static Info getAdvertisingIdInfo(Context context) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Cannot be called from the main thread");
        }
        return new Info(ADVERTISING_ID, limitAdTracking);
    }

    public static final class Info {
        private final String advertisingId;
        private final boolean limitAdTrackingEnabled;

        public Info(String advertisingId, boolean limitAdTrackingEnabled) {
            this.advertisingId = advertisingId;
            this.limitAdTrackingEnabled = limitAdTrackingEnabled;
        }

        public String getId() {
            return advertisingId;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTrackingEnabled;
        }
    }
}
