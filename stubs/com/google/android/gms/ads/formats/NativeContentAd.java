package com.google.android.gms.ads.formats;

import java.util.List;

/** Stand-in for Google Mobile Ads' NativeContentAd (ad service, not served here): a content ad's assets. */
public class NativeContentAd extends NativeAd {

    public interface OnContentAdLoadedListener {
        void onContentAdLoaded(NativeContentAd ad);
    }

    public NativeContentAd(CharSequence headline, CharSequence body, CharSequence callToAction, List<Image> images) {
        super(headline, body, callToAction, images);
    }
}
