/*
 * Holds one app context, builds a Google Analytics tracker for it on demand, and requests native
 * ads through the Google Mobile Ads AdLoader with Facebook mediation extras. Both load methods
 * accept app-install and content ads with landscape images and keep only the first ad received in
 * nativeAd. Later ads are dropped until clearNativeAd empties that slot. loadNativeAd only logs
 * failures, while loadNativeAdWithCallback reports success or failure to a NativeAdLoadListener.
 * Callers read the stored ad through getNativeAd and hasNativeAd.
 */
package com.elvaren.aimera.camera.ads;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.google.ads.mediation.facebook.FacebookAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.elvaren.aimera.camera.R;
import com.elvaren.aimera.camera.ad.NativeAdLoadListener;
import com.elvaren.aimera.camera.log.Logger;

public class NativeAdLoader {

    private static NativeAdLoader instance;
    private Tracker tracker;
    private static final String trackingCode = String.valueOf(33629);
    public static final String adSlotCode = String.valueOf(11225);

    private Context appContext;
    private NativeAd nativeAd;
    private String titleText = "";
    private String bodyText = "";

    /**
     * Only the context from the first call is kept; contexts passed later are ignored while the
     * instance exists. The constructor is also public, so separate instances, each with its own
     * nativeAd slot, can be made.
     */
    public static NativeAdLoader getInstance(Context context) {
        if (instance == null) {
            instance = new NativeAdLoader(context);
        }

        return instance;
    }

    public NativeAdLoader(Context context) {
        appContext = context;
        init();
    }

    /**
     * synchronized so that concurrent first calls build only one tracker. Auto activity tracking
     * and exception reporting are turned on, and the app name comes from the string resource.
     */
    public synchronized Tracker getTracker() {
        if (tracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(appContext.getApplicationContext());
            tracker = analytics.newTracker("YOUR_TRACKING_ID");

            tracker.enableAutoActivityTracking(true);
            tracker.enableExceptionReporting(true);
            tracker.setAppName(appContext.getString(R.string.app_name));

            String appVersion = "";
            // If the package info cannot be found, the exception is swallowed and the tracker gets
            // no version.
            try {
                PackageInfo info = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
                appVersion = info.versionName;
                tracker.setAppVersion(appVersion);
            } catch (PackageManager.NameNotFoundException e) {

            }

        }

        return tracker;
    }

    public void init() {

    }

    @SuppressWarnings("deprecation")
	public void loadNativeAd() {
        // Extras for the Facebook mediation adapter, attached to the request so that network
        // receives them.
        Bundle bundle = new FacebookAdapter.FacebookExtrasBundleBuilder().setNativeAdChoicesIconExpandable(true).build();
        AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(FacebookAdapter.class, bundle).build();
        // The loader is built on the application context rather than on the stored context itself.
        final AdLoader.Builder builder = new AdLoader.Builder(appContext.getApplicationContext(), "YOUR_AD_UNIT_ID_1");

        NativeAdOptions options = new NativeAdOptions.Builder().setImageOrientation(NativeAdOptions.ORIENTATION_LANDSCAPE).build();

        builder.withNativeAdOptions(options);
        builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {

            @Override
            public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
                // Only the first ad of either kind is kept; if nativeAd is already set, this ad is
                // discarded.
                if (nativeAd == null) {
                    nativeAd = ad;
                }

            }
        });
        builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {

            @Override
            public void onContentAdLoaded(NativeContentAd ad) {
                if (nativeAd == null) {
                    nativeAd = ad;
                }

            }
        });

        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Failures are only logged; no caller is told.
                Logger.error("mirk onAdFailedToLoad : " + errorCode);

            }
        }).build();

        adLoader.loadAd(adRequest);
    }

    public void loadNativeAdWithCallback(final NativeAdLoadListener listener) {
        Bundle bundle = new FacebookAdapter.FacebookExtrasBundleBuilder().setNativeAdChoicesIconExpandable(true).build();
        AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(FacebookAdapter.class, bundle).build();

        final AdLoader.Builder builder = new AdLoader.Builder(appContext.getApplicationContext(), "YOUR_AD_UNIT_ID_2");
        NativeAdOptions options = new NativeAdOptions.Builder().setImageOrientation(NativeAdOptions.ORIENTATION_LANDSCAPE).build();

        builder.withNativeAdOptions(options);
        builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {

            @Override
            public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
                if (nativeAd == null) {
                    nativeAd = ad;
                }

                // The listener is told an ad loaded even when this ad was discarded because an
                // earlier one was still stored.
                if (listener != null) {
                    listener.onAdLoaded();
                }
            }
        });
        builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {

            @Override
            public void onContentAdLoaded(NativeContentAd ad) {
                if (nativeAd == null) {
                    nativeAd = ad;
                }

                if (listener != null) {
                    listener.onAdLoaded();
                }

            }
        });

        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // On failure, nativeAd keeps whatever it held before.
                if (listener != null) {
                    listener.onAdFailed();
                }
            }
        }).build();

        adLoader.loadAd(adRequest);
    }

    public NativeAd getNativeAd() {
        return nativeAd;
    }

    /**
     * Empties the slot so the next load callback can store a new ad.
     */
    public void clearNativeAd() {
        nativeAd = null;
    }

    public boolean hasNativeAd() {
        return nativeAd != null;
    }
}
