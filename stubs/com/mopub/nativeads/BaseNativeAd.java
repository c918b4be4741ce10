package com.mopub.nativeads;

import android.view.View;

/** Stand-in for the MoPub SDK's BaseNativeAd (ad service, not served here): an ad a network delivered, telling its events on. */
public abstract class BaseNativeAd {
    interface NativeEventListener {
        void onAdImpressed();

        void onAdClicked();
    }

    private NativeEventListener mNativeEventListener;

    void setNativeEventListener(NativeEventListener listener) {
        mNativeEventListener = listener;
    }

    protected final void notifyAdImpressed() {
        if (mNativeEventListener != null) {
            mNativeEventListener.onAdImpressed();
        }
    }

    protected final void notifyAdClicked() {
        if (mNativeEventListener != null) {
            mNativeEventListener.onAdClicked();
        }
    }

    public abstract void prepare(View view);

    public abstract void clear(View view);

    public abstract void destroy();
}
