package com.google.android.gms.ads.formats;

import java.util.List;

/** Stand-in for Google Mobile Ads' NativeAppInstallAd (ad service, not served here): an app-install ad's assets. */
public class NativeAppInstallAd extends NativeAd {

    public interface OnAppInstallAdLoadedListener {
        void onAppInstallAdLoaded(NativeAppInstallAd ad);
    }

    public NativeAppInstallAd(CharSequence headline, CharSequence body, CharSequence callToAction, List<Image> images) {
        super(headline, body, callToAction, images);
    }
}
