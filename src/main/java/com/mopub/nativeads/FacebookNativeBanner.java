/*
 * Loads a Facebook Audience Network native banner ad and hands it to MoPub as an
 * ADXMediaViewNativeAd. loadNativeAd initializes the Audience Network SDK once per process and
 * checks for a non-empty placement id. It then builds a wrapper that owns its own media, icon,
 * options and layout views, and starts the load from a bid string when one is given. The wrapper
 * acts as the Facebook listener: a matching loaded ad is reported as loaded with its social
 * context stored as an extra, and errors are mapped onto MoPub error codes.
 */
package com.mopub.nativeads;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.mopub.common.Preconditions;
import com.mopub.common.logging.MoPubLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The Facebook custom event banner
 */

public class FacebookNativeBanner extends CustomEventNative {
    private static final String PLACEMENT_ID_KEY = "placement_id";
    /**
     * Static, so the first load in the process flips it and every later load skips SDK
     * initialization.
     */
    private static AtomicBoolean sIsInitialized = new AtomicBoolean(false);

    @Override
    protected void loadNativeAd(Context context,
                                CustomEventNativeListener customEventNativeListener,
                                Map<String, Object> localExtras,
                                Map<String, String> serverExtras) {
        // getAndSet checks and sets in one atomic step, so two threads loading at once still
        // initialize only once.
        if (!sIsInitialized.getAndSet(true)) {
            AudienceNetworkAds.initialize(context);
        }

        if (extrasAreValid(serverExtras)) {
            final String placementId = serverExtras.get(PLACEMENT_ID_KEY);
            // The "adm" entry is optional; when it is missing or empty, loadAd falls back to a
            // plain load.
            final String bid = serverExtras.get("adm");
            // The wrapper is not stored here; the Facebook ad holds it as its listener, and the
            // MoPub listener receives it once it loads.
            new FacebookNativeBanner.FacebookBannerNativeAd(context, new NativeBannerAd(context, placementId), customEventNativeListener, bid).loadAd();
        } else {
            // A missing or empty placement id fails at once, without creating any Facebook ad
            // object.
            customEventNativeListener.onNativeAdFailed(NativeErrorCode.NATIVE_ADAPTER_CONFIGURATION_ERROR);
        }
    }

    /**
     * Expects a non-null map; a null serverExtras throws on the get call.
     */
    private boolean extrasAreValid(final Map<String, String> extras) {
        final String placementId = extras.get(PLACEMENT_ID_KEY);

        // Example: an absent or "" placement id returns false, while "123" returns true.
        return (placementId != null && placementId.length() > 0);
    }

    private static void registerChildViewsForInteraction(
            final View mainView,
            NativeBannerAd nativeBannerAd,
            final MediaView mediaView,
            AdIconView adIconView) {
        // With no ad there is nothing to register, so the view tree is not walked.
        if (nativeBannerAd == null) {
            return;
        }

        // Limit how deep the view tree is searched for clickable views
        final int CLICKABLE_CHILD_VIEWS_LIMIT = 10;
        final List<View> clickableViews = new ArrayList<>();
        assembleChildViewsWithLimit(mainView, clickableViews, CLICKABLE_CHILD_VIEWS_LIMIT);

        // One collected view arises, for example, from a root with no children or a single chain
        // down to one leaf; then only the root and icon are registered.
        if (clickableViews.size() == 1) {
            // Pass along the whole view with no clickable mapping
            nativeBannerAd.registerViewForInteraction(mainView, adIconView);
        } else {
            // Otherwise pass the collected views along in the ad.
            nativeBannerAd.registerViewForInteraction(mainView, adIconView, clickableViews);
        }
    }

    /**
     * Recursively assemble the views into an ArrayList with a limit on the depth of the search.
     * This will use a depth-first search approach.
     *
     * @param view  The main view where all of its children will be scanned for clickable items.
     * @param list  The current list containing all clickable views collected so far.
     * @param limit The remaining depth to descend; at zero the view is added as it is.
     */
    private static void assembleChildViewsWithLimit(final View view, final List<View> list, final int limit) {
        // Null children are skipped, so they never enter the clickable list.
        if (view == null) {
            MoPubLog.d("View given is null. Ignoring");
            return;
        }

        // Starting from 10 at the root, a view ten levels down reaches 0 and is added whole, with
        // any children it has.
        if (limit <= 0) {
            MoPubLog.d("Depth limit reached; adding this view regardless of its type.");
            list.add(view);
            return;
        }

        // An empty ViewGroup counts as a leaf and is added itself by the else branch.
        if (view instanceof ViewGroup && ((ViewGroup) view).getChildCount() > 0) {
            final ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                // Each level down uses one less of the depth limit, giving a depth-first walk in
                // child order.
                assembleChildViewsWithLimit(viewGroup.getChildAt(i), list, limit - 1);
            }
        } else {
            list.add(view);
        }
    }

    /**
     * Wraps one NativeBannerAd; its four view objects are created once in the constructor and
     * reused for every render of this ad.
     */
    static class FacebookBannerNativeAd extends ADXMediaViewNativeAd implements NativeAdListener {
        private static final String SOCIAL_CONTEXT_FOR_AD = "socialContextForAd";

        private final Context mContext;
        private final NativeBannerAd mNativeAd;
        private final CustomEventNativeListener mCustomEventNativeListener;
        private final Map<String, Object> mExtras;
        private final String mBid;
        private final MediaView mNativeAdMedia;
        private final NativeAdLayout mNativeAdLayout;
        private final AdOptionsView mAdOptionsView;
        private final AdIconView mNativeAdIcon;

        FacebookBannerNativeAd(
                final Context context,
                final NativeBannerAd nativeAd,
                final CustomEventNativeListener customEventNativeListener, String bid) {
            // Uses the application context, so the wrapper and the views it creates do not hold on
            // to the caller's Activity.
            mContext = context.getApplicationContext();
            mNativeAd = nativeAd;
            mCustomEventNativeListener = customEventNativeListener;
            mExtras = new HashMap<>();
            mBid = bid;
            mNativeAdMedia = new MediaView(mContext);
            mNativeAdLayout = new NativeAdLayout(mContext);
            // Takes both the ad and the layout created just above, so mNativeAdLayout must be
            // assigned before this line.
            mAdOptionsView = new AdOptionsView(mContext, mNativeAd, mNativeAdLayout);
            mNativeAdIcon = new AdIconView(mContext);
        }



        void loadAd() {
            // The listener is set before either load call, so load callbacks reach this wrapper.
            mNativeAd.setAdListener(this);
            // TextUtils.isEmpty treats null and "" alike, so either one leads to a plain loadAd.
            if (!TextUtils.isEmpty(mBid)) {
                mNativeAd.loadAdFromBid(mBid);
            } else {
                mNativeAd.loadAd();
            }
        }


        /**
         * Empty on purpose, unlike the base class's prepare: registration happens in the
         * renderer's update through registerViewForInteraction.
         */
        @Override
        public void prepare(final View view) {

        }

        public final String getPrivacyInformationIconClickThroughUrl() {
            return mNativeAd.getAdChoicesLinkUrl();
        }

        @Override
        public void onAdLoaded(final Ad ad) {
            // A callback for another Ad object, or one fired before isAdLoaded is true, is
            // reported as an invalid state.
            if (mNativeAd.equals(ad) && mNativeAd.isAdLoaded()) {
                // Stored before the loaded callback, so the extra is already present when MoPub
                // first reads the ad's extras.
                addExtra(SOCIAL_CONTEXT_FOR_AD, mNativeAd.getAdSocialContext());
                mCustomEventNativeListener.onNativeAdLoaded(this);
            } else {
                mCustomEventNativeListener.onNativeAdFailed(NativeErrorCode.NETWORK_INVALID_STATE);
            }
        }

        @Override
        public void onMediaDownloaded(Ad ad) {

        }

        @Override
        public void onError(final Ad ad, final AdError adError) {
            // A null error cannot be classified and is reported as unspecified.
            if (adError == null) {
                mCustomEventNativeListener.onNativeAdFailed(NativeErrorCode.UNSPECIFIED);
                return;
            }

            // Only NO_FILL and INTERNAL_ERROR get their own MoPub codes; every other Facebook
            // error code maps to UNSPECIFIED.
            if (adError.getErrorCode() == AdError.NO_FILL.getErrorCode()) {
                mCustomEventNativeListener.onNativeAdFailed(NativeErrorCode.NETWORK_NO_FILL);
            } else if (adError.getErrorCode() == AdError.INTERNAL_ERROR.getErrorCode()) {
                mCustomEventNativeListener.onNativeAdFailed(NativeErrorCode.NETWORK_INVALID_STATE);
            } else {
                mCustomEventNativeListener.onNativeAdFailed(NativeErrorCode.UNSPECIFIED);
            }
        }

        @Override
        public void onAdClicked(final Ad ad) {
            notifyAdClicked();
        }

        @Override
        public void onLoggingImpression(final Ad ad) {
            notifyAdImpressed();
        }

        @Override
        public void clear(View view) {
            // Ignores the given view and unregisters whatever view the Facebook ad currently
            // holds.
            mNativeAd.unregisterView();
        }

        @Override
        public void destroy() {
            mNativeAd.destroy();
        }

        public final Object getExtra(final String key) {
            // A null key logs through the no-throw check and returns null instead of throwing.
            if (!Preconditions.NoThrow.checkNotNull(key, "getExtra key is not allowed to be null")) {
                return null;
            }
            // Extras are stored by addExtra in the base class
            return getExtras().get(key);
        }


        @Override
        public String getTitle() {
            // Title and advertiser name both come from getAdvertiserName, so the two text views
            // show the same string.
            return mNativeAd.getAdvertiserName();
        }

        @Override
        public String getText() {
            return mNativeAd.getAdBodyText();
        }

        @Override
        public String getCallToAction() {
            return mNativeAd.getAdCallToAction();
        }

        @Override
        public String getAdvertiserName() {
            return mNativeAd.getAdvertiserName();
        }

        @Override
        public void registerViewForInteraction(View view) {
            // Always passes this wrapper's own icon view, the same object the renderer placed in
            // its icon container.
            mNativeAd.registerViewForInteraction(view, mNativeAdIcon);
        }

        @Override
        public void unregisterViewForInteraction(View view) {
            // As with clear, the view argument is ignored.
            mNativeAd.unregisterView();
        }

        @Override
        public View getAdChoiceView() {
            return mAdOptionsView;
        }

        @Override
        public View getAdIconView() {
            return mNativeAdIcon;
        }

        @Override
        public View getMediaView() {
            return mNativeAdMedia;
        }

        NativeBannerAd getFacebookNativeAd() {
            return mNativeAd;
        }
    }
}
