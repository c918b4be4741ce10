/*
 * Answers loads from a per-ad-unit test queue rather than from Google's servers, as the real
 * loader does. Each load, posted to the main looper, hands the next queued ad to the listener for
 * its format, or else reports ERROR_CODE_NO_FILL. The request and the native ad options are
 * ignored, where the real loader applies them.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

/**
 * Stand-in for Google Mobile Ads' AdLoader (ad service, not served here). A load answers no fill
 * (onAdFailedToLoad) unless a test's call to serveAd handed the ad unit a content or app-install
 * ad, which goes to the builder's listener for that format. Answers come on the main thread.
 */
public class AdLoader {
    private static final Map<String, Queue<NativeAd>> servedAds = new HashMap<>();

    private final Builder builder;

    /** For tests: the next load of adUnitId gets this ad. */
    public static synchronized void serveAd(String adUnitId, NativeAd ad) {
        if (!servedAds.containsKey(adUnitId)) {
            servedAds.put(adUnitId, new LinkedList<NativeAd>());
        }
        servedAds.get(adUnitId).add(ad);
    }

    private static synchronized NativeAd nextServedAd(String adUnitId) {
        Queue<NativeAd> served = servedAds.get(adUnitId);
        return served == null ? null : served.poll();
    }

    private AdLoader(Builder builder) {
        this.builder = builder;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                deliver(nextServedAd(builder.adUnitId));
            }
        });
    }

    private void deliver(NativeAd ad) {
        if (ad instanceof NativeContentAd && builder.contentAdListener != null) {
            builder.contentAdListener.onContentAdLoaded((NativeContentAd) ad);
        } else if (ad instanceof NativeAppInstallAd && builder.appInstallAdListener != null) {
            builder.appInstallAdListener.onAppInstallAdLoaded((NativeAppInstallAd) ad);
        } else if (builder.adListener != null) {
            builder.adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        }
    }

    public static class Builder {
        private final String adUnitId;
        private NativeContentAd.OnContentAdLoadedListener contentAdListener;
        private NativeAppInstallAd.OnAppInstallAdLoadedListener appInstallAdListener;
        private AdListener adListener;
        private NativeAdOptions options;

        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder forContentAd(NativeContentAd.OnContentAdLoadedListener listener) {
            contentAdListener = listener;
            return this;
        }

        public Builder forAppInstallAd(NativeAppInstallAd.OnAppInstallAdLoadedListener listener) {
            appInstallAdListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            this.options = options;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
