package com.mopub.nativeads;

import android.content.Context;

import java.util.Map;

/** Stand-in for the MoPub SDK's CustomEventNative (ad service, not served here): a mediated network's loader, which MoPubNative creates by class name. */
public abstract class CustomEventNative {
    public interface CustomEventNativeListener {
        void onNativeAdLoaded(BaseNativeAd nativeAd);

        void onNativeAdFailed(NativeErrorCode errorCode);
    }

    protected abstract void loadNativeAd(Context context, CustomEventNativeListener customEventNativeListener,
                                         Map<String, Object> localExtras, Map<String, String> serverExtras);
}
