package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads' AdListener (ad service, not served here): told when a load fails. */
public abstract class AdListener {
    public void onAdFailedToLoad(int errorCode) {
    }
}
