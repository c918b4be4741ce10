/*
 * Pairs a delivered ad with its renderer, delegating view work and forwarding events with the last
 * view rendered or prepared.
 */
package com.mopub.nativeads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the MoPub SDK's NativeAd (ad service, not served here): a delivered ad with the renderer that
 * supports it; tells the view's impression and clicks to its event listener.
 */
public class NativeAd {
    public interface MoPubNativeEventListener {
        void onImpression(View view);

        void onClick(View view);
    }

    private final Context mContext;
    private final BaseNativeAd mBaseNativeAd;
    private final MoPubAdRenderer mMoPubAdRenderer;
    private MoPubNativeEventListener mMoPubNativeEventListener;
    private View mView;

    NativeAd(Context context, BaseNativeAd baseNativeAd, MoPubAdRenderer moPubAdRenderer) {
        mContext = context;
        mBaseNativeAd = baseNativeAd;
        mMoPubAdRenderer = moPubAdRenderer;
        mBaseNativeAd.setNativeEventListener(new BaseNativeAd.NativeEventListener() {
            // Passes on every impression; MoPub's SDK records only the first and fires its
            // trackers.
            @Override public void onAdImpressed() {
                if (mMoPubNativeEventListener != null) {
                    mMoPubNativeEventListener.onImpression(mView);
                }
            }

            @Override public void onAdClicked() {
                if (mMoPubNativeEventListener != null) {
                    mMoPubNativeEventListener.onClick(mView);
                }
            }
        });
    }

    public void setMoPubNativeEventListener(MoPubNativeEventListener listener) {
        mMoPubNativeEventListener = listener;
    }

    public BaseNativeAd getBaseNativeAd() {
        return mBaseNativeAd;
    }

    public View createAdView(Context context, ViewGroup parent) {
        return mMoPubAdRenderer.createAdView(context, parent);
    }

    @SuppressWarnings("unchecked")
    public void renderAdView(View view) {
        mView = view;
        mMoPubAdRenderer.renderAdView(view, mBaseNativeAd);
    }

    public void prepare(View view) {
        mView = view;
        mBaseNativeAd.prepare(view);
    }

    public void clear(View view) {
        mBaseNativeAd.clear(view);
    }

    public void destroy() {
        mBaseNativeAd.destroy();
    }
}
