/*
 * Caches one ready native ad per ad unit, hands it out as a view and refills the cache after each
 * use. preloadAd starts a MoPub request unless an ad is cached or a request is already pending.
 * loadAd also marks the unit as awaited, so the request's result is broadcast to registered
 * NativeAdListeners. getNativeAdView renders the cached ad, drops it from the cache and starts the
 * next preload. Per-unit view binders feed the three renderers attached to every request and
 * adapter. clear destroys cached ads and nulls the static maps, and init recreates them.
 */
package com.talralin.nativead;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

import com.talralin.base.TtlHashMap;
import com.mopub.common.logging.MoPubLog;
import com.mopub.nativeads.ADXMediaViewAdRenderer;
import com.mopub.nativeads.ADXViewBinder;
import com.mopub.nativeads.AdapterHelper;
import com.mopub.nativeads.GooglePlayServicesAdRenderer;
import com.mopub.nativeads.MoPubAdAdapter;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.MoPubNativeAdPositioning;
import com.mopub.nativeads.MoPubRecyclerAdapter;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.RequestParameters;
import com.mopub.nativeads.ViewBinder;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class NativeAdFactory {
    public static interface NativeAdListener {
        void onSuccess(String adUnitId, NativeAd nativeAd);

        void onFailure(String adUnitId);
    }

    //////////////////////////////////////////////////
    //static private
    private static Handler mHandler = new Handler();
    private static Context mContext;
    private static boolean mInitialized = false;

    /**
     * Holds the ready ad for each unit id. An entry is removed when getNativeAdView hands it out.
     */
    private static TtlHashMap<String, NativeAd> mNativeAdMap = new TtlHashMap<>(TimeUnit.MINUTES, 60L);
    private static HashMap<String, ADXViewBinder> mAdxViewBinderMap = new HashMap<>();
    private static HashMap<String, ViewBinder> mViewBinderMap = new HashMap<>();
    /**
     * mLoadingMap marks units a caller awaits through loadAd, while mPreloadingMap marks units
     * with a request in flight. A missing key counts as false in both.
     */
    private static HashMap<String, Boolean> mLoadingMap = new HashMap<>();
    private static HashMap<String, Boolean> mPreloadingMap = new HashMap<>();
    /**
     * Every listener hears every awaited result, for any unit; the unit id argument tells them
     * apart.
     */
    private static Set<NativeAdListener> mListeners = new HashSet<>();

    //////////////////////////////////////////////////
    //public
    public static void init(Context context) {
        // Only the first call since class load or since clear takes effect. The null checks refill
        // what clear nulled, since on first load the field initializers already created these.
        if (isInitialized()) {
            MoPubLog.e("ADX NativeAdFactory: Already initialized");
            return;
        }

        mContext = context;
        mInitialized = true;

        if (mHandler == null) {
            mHandler = new Handler();
        }

        if (mNativeAdMap == null) {
            mNativeAdMap = new TtlHashMap<>(TimeUnit.MINUTES, 60L);
        }

        if (mViewBinderMap == null) {
            mViewBinderMap = new HashMap<>();
        }

        if (mAdxViewBinderMap == null) {
            mAdxViewBinderMap = new HashMap<>();
        }

        if (mLoadingMap == null) {
            mLoadingMap = new HashMap<>();
        }

        if (mPreloadingMap == null) {
            mPreloadingMap = new HashMap<>();
        }

        if (mListeners == null) {
            mListeners = new HashSet<>();
        }
    }

    /**
     * Each cached ad is destroyed before the map is dropped. Request callbacks that arrive
     * afterwards see mInitialized false and discard their result.
     */
    public static void clear() {
        mInitialized = false;

        if (mHandler != null) {
            mHandler = null;
        }

        if (mContext != null) {
            mContext = null;
        }


        if (mNativeAdMap != null) {
            for (NativeAd nativeAd : mNativeAdMap.values()) {
                nativeAd.destroy();
            }

            mNativeAdMap.clear();
            mNativeAdMap = null;
        }

        if (mViewBinderMap != null) {
            mViewBinderMap.clear();
            mViewBinderMap = null;
        }

        if (mAdxViewBinderMap != null) {
            mAdxViewBinderMap.clear();
            mAdxViewBinderMap = null;
        }

        if (mLoadingMap != null) {
            mLoadingMap.clear();
            mLoadingMap = null;
        }

        if (mPreloadingMap != null) {
            mPreloadingMap.clear();
            mPreloadingMap = null;
        }

        if (mListeners != null) {
            mListeners.clear();
            mListeners = null;
        }
    }

    public static boolean isInitialized() {
        return mInitialized;
    }

    public static void addListener(NativeAdListener listener) {
        mListeners.add(listener);
    }

    /**
     * Removal is posted to the handler rather than done at once. A listener can then remove itself
     * from inside onSuccess or onFailure without changing mListeners while fireOnSuccess is
     * iterating it.
     */
    public static void removeListener(final NativeAdListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mListeners.remove(listener);
            }
        });
    }

    /**
     * Wraps a RecyclerView adapter so MoPub inserts ads at the given client positions. Each ad is
     * drawn by whichever of the three renderers supports it, and both media renderers share the
     * unit's ADX binder.
     */
    public static MoPubRecyclerAdapter getMoPubRecyclerAdapter(
            Activity activity, RecyclerView.Adapter originalAdapter, String adUnitId,
            MoPubNativeAdPositioning.MoPubClientPositioning adPositioning) {
        MoPubRecyclerAdapter adapter = new MoPubRecyclerAdapter(activity, originalAdapter, adPositioning);

        adapter.registerAdRenderer(new MoPubStaticNativeAdRenderer(
                getViewBinder(adUnitId)));

        adapter.registerAdRenderer(new ADXMediaViewAdRenderer(
                getAdxViewBinder(adUnitId)));


        adapter.registerAdRenderer(new GooglePlayServicesAdRenderer(
                getAdxViewBinder(adUnitId)));


        return adapter;
    }

    /**
     * Same renderer set as above, but ad positions come from MoPubServerPositioning instead of the
     * caller.
     */
    public static MoPubRecyclerAdapter getMoPubRecyclerAdapter(
            Activity activity, RecyclerView.Adapter originalAdapter, String adUnitId) {
        MoPubRecyclerAdapter adapter = new MoPubRecyclerAdapter(activity, originalAdapter, new MoPubNativeAdPositioning.MoPubServerPositioning());

        adapter.registerAdRenderer(new MoPubStaticNativeAdRenderer(
                getViewBinder(adUnitId)));

        adapter.registerAdRenderer(new ADXMediaViewAdRenderer(
                getAdxViewBinder(adUnitId)));


        adapter.registerAdRenderer(new GooglePlayServicesAdRenderer(
                getAdxViewBinder(adUnitId)));

        return adapter;
    }

    /**
     * Adapter-based counterpart of the RecyclerView overloads, with the same three renderers.
     */
    public static MoPubAdAdapter getMoPubAdAdapter(
            Activity activity, Adapter originalAdapter, String adUnitId,
            MoPubNativeAdPositioning.MoPubClientPositioning adPositioning) {
        MoPubAdAdapter adapter = new MoPubAdAdapter(activity, originalAdapter, adPositioning);

        adapter.registerAdRenderer(new MoPubStaticNativeAdRenderer(
                getViewBinder(adUnitId)));

        adapter.registerAdRenderer(new ADXMediaViewAdRenderer(
                getAdxViewBinder(adUnitId)));


        adapter.registerAdRenderer(new GooglePlayServicesAdRenderer(
                getAdxViewBinder(adUnitId)));


        return adapter;
    }

    public static MoPubAdAdapter getMoPubAdAdapter(Activity activity, Adapter originalAdapter, String adUnitId) {
        MoPubAdAdapter adapter = new MoPubAdAdapter(activity, originalAdapter, new MoPubNativeAdPositioning.MoPubServerPositioning());

        adapter.registerAdRenderer(new MoPubStaticNativeAdRenderer(
                getViewBinder(adUnitId)));

        adapter.registerAdRenderer(new ADXMediaViewAdRenderer(
                getAdxViewBinder(adUnitId)));


        adapter.registerAdRenderer(new GooglePlayServicesAdRenderer(
                getAdxViewBinder(adUnitId)));

        return adapter;
    }


    /**
     * Returns without a request when an ad is cached or a request for this unit is in flight, so
     * repeated calls start at most one request per unit.
     */
    public static void preloadAd(final String adUnitId) {
        if (getNativeAd(adUnitId) != null) {
            return;
        }

        if (isPreloading(adUnitId)) {
            return;
        }
        // The mark is set before the request starts, so a second call made before the callback
        // sees it. Both callbacks reset it.
        setIsPreloading(adUnitId, true);

        MoPubNative.MoPubNativeNetworkListener moPubNativeNetworkListener = new MoPubNative.MoPubNativeNetworkListener() {
            @Override
            public void onNativeLoad(final NativeAd nativeAd) {
                // A result arriving after clear is dropped here, before it would touch maps that
                // clear has nulled.
                if (!isInitialized()) {
                    return;
                }

                setIsPreloading(adUnitId, false);

                // The ad is cached even when nobody awaits it, so a plain preload fills the cache
                // for a later loadAd or getNativeAdView.
                mNativeAdMap.put(adUnitId, nativeAd);

                // Listeners hear only about units that loadAd marked. For example, preloadAd("u")
                // alone caches silently, while loadAd("u") followed by this callback clears the
                // mark and fires onSuccess once.
                if (isLoading(adUnitId)) {
                    setIsLoading(adUnitId, false);
                    fireOnSuccess(adUnitId, nativeAd);
                }

            }

            @Override
            public void onNativeFail(NativeErrorCode errorCode) {
                if (!isInitialized()) {
                    return;
                }

                setIsPreloading(adUnitId, false);

                // A failed request caches nothing and clears the in-flight mark, so the next
                // preloadAd or loadAd retries.
                if (isLoading(adUnitId)) {
                    setIsLoading(adUnitId, false);
                    fireOnFailure(adUnitId);
                }
            }
        };


        // This uses the context stored by init. The renderers take whichever binders are
        // registered for the unit at this moment, so binders must be set before preloading.
        MoPubNative moPubNative = new MoPubNative(mContext, adUnitId, moPubNativeNetworkListener);
        moPubNative.registerAdRenderer(new MoPubStaticNativeAdRenderer(
                getViewBinder(adUnitId)));

        moPubNative.registerAdRenderer(new ADXMediaViewAdRenderer(
                getAdxViewBinder(adUnitId)));


        moPubNative.registerAdRenderer(new GooglePlayServicesAdRenderer(
                getAdxViewBinder(adUnitId)));
        moPubNative.makeRequest(new RequestParameters.Builder().build());
    }

    /**
     * A cached ad is reported synchronously to all listeners without marking the unit. Otherwise
     * the unit is marked as awaited, and a repeat call before the result is a no-op. preloadAd
     * then either starts a request or, if one is already in flight, leaves the mark for that
     * request's callback to resolve.
     */
    public static void loadAd(String adUnitId) {
        if (getNativeAd(adUnitId) != null) {
            fireOnSuccess(adUnitId, getNativeAd(adUnitId));
            return;
        }

        if (isLoading(adUnitId)) {
            return;
        }
        setIsLoading(adUnitId, true);


        preloadAd(adUnitId);
    }

    public static NativeAd getNativeAd(String adUnitId) {
        return mNativeAdMap.get(adUnitId);
    }

    public static ADXViewBinder setAdxViewBinder(String adUnitId, ADXViewBinder adxViewBinder) {
        return mAdxViewBinderMap.put(adUnitId, adxViewBinder);
    }

    public static ADXViewBinder getAdxViewBinder(String adUnitId) {
        return mAdxViewBinderMap.get(adUnitId);
    }

    public static ViewBinder setViewBinder(String adUnitId, ViewBinder viewBinder) {
        return mViewBinderMap.put(adUnitId, viewBinder);
    }

    public static ViewBinder getViewBinder(String adUnitId) {
        return mViewBinderMap.get(adUnitId);
    }

    /**
     * Returns null, keeping the cached ad, when the unit lacks a cached ad or either binder, or
     * when rendering throws.
     */
    public static View getNativeAdView(Context context, String adUnitId, View convertView, ViewGroup parent, final NativeAd.MoPubNativeEventListener listener) {
        if (getNativeAd(adUnitId) == null) return null;
        if (getViewBinder(adUnitId) == null) return null;
        if (getAdxViewBinder(adUnitId) == null) return null;

        NativeAd nativeAd = getNativeAd(adUnitId);
        View adView;
        try {
            AdapterHelper adapterHelper = new AdapterHelper(context, 0, 2);
            adView = adapterHelper.getAdView(convertView, parent, nativeAd, null);
        } catch (Exception e) {
            return null;
        }
        // The wrapper lets listener be null and replaces any event listener set earlier on this
        // ad.
        nativeAd.setMoPubNativeEventListener(new NativeAd.MoPubNativeEventListener() {
            @Override
            public void onImpression(View view) {
                if (listener != null) {
                    listener.onImpression(view);
                }
            }

            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onClick(view);
                }
            }
        });

        // Each cached ad is handed out once. Removing it and preloading right away means calls
        // made before the new request completes return null, and later ones get the fresh ad.
        mNativeAdMap.remove(adUnitId);

        preloadAd(adUnitId);

        return adView;
    }

    /**
     * Convenience overload with no view to recycle.
     */
    public static View getNativeAdView(Context context, String adUnitId, ViewGroup parent, NativeAd.MoPubNativeEventListener listener) {
        return getNativeAdView(context, adUnitId, null, parent, listener);
    }

    //////////////////////////////////////////////////
    //static private

    private static void fireOnSuccess(String adUnitId, NativeAd nativeAd) {
        // An exception from any listener ends the loop and is only printed, so the listeners after
        // it in HashSet order are not called for this event.
        try {
            for (NativeAdListener listener : mListeners) {
                listener.onSuccess(adUnitId, nativeAd);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void fireOnFailure(String adUnitId) {
        // Failure notice for an awaited unit, with the same loop and exception handling as
        // fireOnSuccess.
        try {
            for (NativeAdListener listener : mListeners) {
                listener.onFailure(adUnitId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A unit with no entry counts as not loading.
     */
    private static boolean isLoading(String adUnitId) {
        Boolean value = mLoadingMap.get(adUnitId);
        if (value != null) {
            return value;
        }
        return false;
    }

    private static void setIsLoading(String adUnitId, boolean isLoading) {
        mLoadingMap.put(adUnitId, isLoading);
    }

    /**
     * Read by preloadAd to skip a second request while one is in flight for the unit.
     */
    private static boolean isPreloading(String adUnitId) {
        Boolean value = mPreloadingMap.get(adUnitId);
        if (value != null) {
            return value;
        }
        return false;
    }

    private static void setIsPreloading(String adUnitId, boolean isPreloading) {
        mPreloadingMap.put(adUnitId, isPreloading);
    }
}
