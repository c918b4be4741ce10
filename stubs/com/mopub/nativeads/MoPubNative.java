package com.mopub.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

/**
 * Stand-in for the MoPub SDK's MoPubNative (ad service, not served here). A request answers no fill unless a test's
 * call to serveAd handed the ad unit an ad; a served ad names the CustomEventNative class to load
 * it, with its server extras, as MoPub's mediation does. The loaded ad goes out with the first
 * registered renderer that supports it. Answers come on the main thread.
 */
public class MoPubNative {
    public interface MoPubNativeNetworkListener {
        void onNativeLoad(NativeAd nativeAd);

        void onNativeFail(NativeErrorCode errorCode);
    }

    private static final Map<String, Queue<Object[]>> sServedAds = new HashMap<>();

    private final Context mContext;
    private final String mAdUnitId;
    private final MoPubNativeNetworkListener mListener;
    private final List<MoPubAdRenderer> mRenderers = new ArrayList<>();

    /** For tests: the next request for adUnitId gets an ad that customEventClassName loads. */
    public static synchronized void serveAd(String adUnitId, String customEventClassName, Map<String, String> serverExtras) {
        if (!sServedAds.containsKey(adUnitId)) {
            sServedAds.put(adUnitId, new LinkedList<Object[]>());
        }
        sServedAds.get(adUnitId).add(new Object[] { customEventClassName, serverExtras });
    }

    private static synchronized Object[] nextServedAd(String adUnitId) {
        Queue<Object[]> served = sServedAds.get(adUnitId);
        return served == null ? null : served.poll();
    }

    public MoPubNative(Context context, String adUnitId, MoPubNativeNetworkListener listener) {
        mContext = context;
        mAdUnitId = adUnitId;
        mListener = listener;
    }

    public void registerAdRenderer(MoPubAdRenderer renderer) {
        mRenderers.add(renderer);
    }

    public void makeRequest(RequestParameters requestParameters) {
        // requestParameters are ignored; the SDK sends their keywords and location with the
        // request.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override public void run() {
                load();
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void load() {
        Object[] served = nextServedAd(mAdUnitId);
        if (served == null) {
            mListener.onNativeFail(NativeErrorCode.NETWORK_NO_FILL);
            return;
        }
        CustomEventNative customEvent;
        try {
            customEvent = Class.forName((String) served[0]).asSubclass(CustomEventNative.class).newInstance();
        } catch (Exception e) {
            mListener.onNativeFail(NativeErrorCode.NATIVE_ADAPTER_NOT_FOUND);
            return;
        }
        customEvent.loadNativeAd(mContext, new CustomEventNative.CustomEventNativeListener() {
            @Override public void onNativeAdLoaded(BaseNativeAd nativeAd) {
                for (MoPubAdRenderer renderer : mRenderers) {
                    if (renderer.supports(nativeAd)) {
                        mListener.onNativeLoad(new NativeAd(mContext, nativeAd, renderer));
                        return;
                    }
                }
                nativeAd.destroy();
                mListener.onNativeFail(NativeErrorCode.NATIVE_RENDERER_CONFIGURATION);
            }

            @Override public void onNativeAdFailed(NativeErrorCode errorCode) {
                // The SDK would try the next network in its waterfall; here the failure goes
                // straight out.
                mListener.onNativeFail(errorCode);
            }
        }, new HashMap<String, Object>(), (Map<String, String>) served[1]);
    }
}
