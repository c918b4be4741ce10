/*
 * Answers loads from a per-placement test queue, not from Facebook's servers as the real SDK does.
 * serveAd queues the texts, and each load, posted to the main looper, takes the next queued ad or
 * else reports NO_FILL. A click only tells the listener, where the real SDK also opens the ad's
 * destination.
 */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

/**
 * Stand-in for Facebook Audience Network's NativeBannerAd (ad service, not served here). A load answers no fill unless
 * a test's call to serveAd handed the placement an ad; answers come on the main thread. A
 * registered view logs one impression once it is on screen and reports clicks.
 */
public class NativeBannerAd implements Ad {
    private static final Map<String, Queue<String[]>> sServedAds = new HashMap<>();

    private final String mPlacementId;
    private NativeAdListener mAdListener;
    private String[] mContent;
    private List<View> mRegisteredViews = Collections.emptyList();
    private boolean mImpressionLogged;

    /** For tests: the next load for placementId gets an ad with these texts. */
    public static synchronized void serveAd(String placementId, String advertiserName, String bodyText, String callToAction) {
        if (!sServedAds.containsKey(placementId)) {
            sServedAds.put(placementId, new LinkedList<String[]>());
        }
        sServedAds.get(placementId).add(new String[] { advertiserName, bodyText, callToAction });
    }

    private static synchronized String[] nextServedAd(String placementId) {
        Queue<String[]> served = sServedAds.get(placementId);
        return served == null ? null : served.poll();
    }

    public NativeBannerAd(Context context, String placementId) {
        mPlacementId = placementId;
    }

    public void setAdListener(NativeAdListener listener) {
        mAdListener = listener;
    }

    @Override
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override public void run() {
                mContent = nextServedAd(mPlacementId);
                if (mAdListener == null) {
                    return;
                }
                if (mContent == null) {
                    mAdListener.onError(NativeBannerAd.this, AdError.NO_FILL);
                } else {
                    mAdListener.onAdLoaded(NativeBannerAd.this);
                }
            }
        });
    }

    /** A bid names an ad of the placement, so it loads as the placement does. */
    public void loadAdFromBid(String bid) {
        // The bid is ignored and the next queued ad for the placement loads, unlike the real SDK,
        // which loads the ad that the bid names.
        loadAd();
    }

    public boolean isAdLoaded() {
        return mContent != null;
    }

    public String getAdvertiserName() {
        return mContent == null ? null : mContent[0];
    }

    public String getAdBodyText() {
        return mContent == null ? null : mContent[1];
    }

    public String getAdCallToAction() {
        return mContent == null ? null : mContent[2];
    }

    /** No social context or ad choices page is served here. */
    public String getAdSocialContext() {
        return null;
    }

    public String getAdChoicesLinkUrl() {
        return null;
    }

    public void registerViewForInteraction(View view, AdIconView adIconView) {
        registerViewForInteraction(view, adIconView, Collections.singletonList(view));
    }

    public void registerViewForInteraction(final View view, AdIconView adIconView, List<View> clickableViews) {
        unregisterView();
        mRegisteredViews = new ArrayList<>(clickableViews);
        for (View clickable : mRegisteredViews) {
            clickable.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    if (mAdListener != null) {
                        mAdListener.onAdClicked(NativeBannerAd.this);
                    }
                }
            });
        }
        if (view.isAttachedToWindow()) {
            logImpression();
        } else {
            view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override public void onViewAttachedToWindow(View v) {
                    v.removeOnAttachStateChangeListener(this);
                    logImpression();
                }

                @Override public void onViewDetachedFromWindow(View v) {
                }
            });
        }
    }

    private void logImpression() {
        if (!mImpressionLogged && mAdListener != null && !mRegisteredViews.isEmpty()) {
            mImpressionLogged = true;
            mAdListener.onLoggingImpression(this);
        }
    }

    public void unregisterView() {
        for (View clickable : mRegisteredViews) {
            clickable.setOnClickListener(null);
        }
        mRegisteredViews = Collections.emptyList();
    }

    @Override
    public void destroy() {
        unregisterView();
        mAdListener = null;
        mContent = null;
    }
}
