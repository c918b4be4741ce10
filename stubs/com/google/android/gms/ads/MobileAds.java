package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads' MobileAds (ad service, not served here): keeps the mute setting. */
public class MobileAds {
    private static boolean appMuted;

    public static void setAppMuted(boolean muted) {
        // Kept but never read in this stub; no ad is muted.
        appMuted = muted;
    }
}
