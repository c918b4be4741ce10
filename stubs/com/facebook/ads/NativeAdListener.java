package com.facebook.ads;

/** Stand-in for Facebook Audience Network's NativeAdListener (ad service, not served here). */
public interface NativeAdListener {
    void onAdLoaded(Ad ad);

    void onMediaDownloaded(Ad ad);

    void onError(Ad ad, AdError adError);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
