/*
 * Tests NativeAdFactory and CloseAdFactory with Facebook native banners served through MoPub
 * mediation. serveFacebookAd queues a mediation response for the test's unit and, when an
 * advertiser is given, a Facebook ad for its placement. The tests then cover loading, preloading,
 * the cache and its expiry, rendering an ad view, and the exit dialog, all checked through
 * listener events and the cached ad. Setup resets the factories' process-wide state, re-inits
 * CloseAdFactory with the unit and an exit message, and registers a listener. That listener writes
 * success and failure events in order into events.
 */
package com.talralin.nativead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.ads.MediaView;
import com.facebook.ads.NativeBannerAd;
import com.mopub.nativeads.ADXMediaViewNativeAd;
import com.mopub.nativeads.FacebookNativeBanner;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.NativeAd;
import com.talralin.library.nativead.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NativeAdFactoryTest {
    // Served ads stay queued in the stand-ins across tests, so each test has its own ad unit.
    private static int sTestCount;
    /**
     * JUnit builds a new instance for each test, so the static counter gives each test a distinct
     * unit id.
     */
    private final String UNIT = "close-unit-" + ++sTestCount;
    private final List<String> events = new ArrayList<>();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The factories keep process-wide state; start each test from a fresh launch.
        NativeAdFactory.clear();
        // Clearing mIsInitialized lets CloseAdFactory.init take this test's unit and message,
        // instead of keeping the first test's.
        Field initialized = CloseAdFactory.class.getDeclaredField("mIsInitialized");
        initialized.setAccessible(true);
        initialized.setBoolean(null, false);
        CloseAdFactory.init(activity, UNIT, "Quit the camera?");
        NativeAdFactory.addListener(new NativeAdFactory.NativeAdListener() {
            @Override public void onSuccess(String adUnitId, NativeAd nativeAd) {
                events.add("success " + adUnitId);
            }

            @Override public void onFailure(String adUnitId) {
                events.add("failure " + adUnitId);
            }
        });
    }

    /** Serves a Facebook banner through MoPub's mediation, as the ad network would. */
    private void serveFacebookAd(String placement, String advertiser) {
        // An empty placement serves an empty placement id; otherwise the id is prefixed with the
        // unit, so placements never collide across tests. A null advertiser queues no Facebook ad,
        // leaving the placement unfilled.
        String placementId = placement.isEmpty() ? "" : UNIT + placement;
        MoPubNative.serveAd(UNIT, FacebookNativeBanner.class.getName(), Collections.singletonMap("placement_id", placementId));
        if (advertiser != null) {
            NativeBannerAd.serveAd(placementId, advertiser, "Filters for every shot", "Install");
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loadAdTellsListenersOfFailureAndOfSuccess() {
        // The first load has nothing served and fails; after serving, the second load succeeds and
        // the cached ad is wrapped as ADXMediaViewNativeAd.
        NativeAdFactory.loadAd(UNIT);
        idle();
        serveFacebookAd("placement", "Advertiser");
        NativeAdFactory.loadAd(UNIT);
        idle();
        assertEquals(Arrays.asList("failure " + UNIT, "success " + UNIT), events);
        assertTrue(NativeAdFactory.getNativeAd(UNIT).getBaseNativeAd() instanceof ADXMediaViewNativeAd);
    }

    @Test
    public void facebookErrorsAndAMissingPlacementFailTheLoad() {
        // An unfilled placement and an empty placement id each fail the load, and nothing is left
        // in the cache.
        serveFacebookAd("unfilled", null);
        NativeAdFactory.loadAd(UNIT);
        idle();
        serveFacebookAd("", null);
        NativeAdFactory.loadAd(UNIT);
        idle();
        assertEquals(Arrays.asList("failure " + UNIT, "failure " + UNIT), events);
        assertNull(NativeAdFactory.getNativeAd(UNIT));
    }

    @Test
    public void preloadFillsTheCacheSilentlyWithOneRequestAtATime() {
        serveFacebookAd("first", "First");
        serveFacebookAd("second", "Second");
        // The second preload overlaps the first and makes no request of its own, and preloading
        // reports nothing to listeners; the later loadAd then succeeds from the cache with
        // "First", the first ad served.
        NativeAdFactory.preloadAd(UNIT);
        NativeAdFactory.preloadAd(UNIT);
        idle();
        assertTrue(events.isEmpty());
        // A cached ad is reported at once and stays cached; no second request is made.
        NativeAdFactory.loadAd(UNIT);
        idle();
        assertEquals(Arrays.asList("success " + UNIT), events);
        assertEquals("First", ((ADXMediaViewNativeAd) NativeAdFactory.getNativeAd(UNIT).getBaseNativeAd()).getTitle());
    }

    @Test
    public void aServedFacebookAdRendersThroughTheBindersAndTheNextIsPreloaded() {
        serveFacebookAd("first", "First");
        serveFacebookAd("second", "Second");
        NativeAdFactory.preloadAd(UNIT);
        idle();
        NativeAd first = NativeAdFactory.getNativeAd(UNIT);
        FrameLayout parent = new FrameLayout(activity);
        // The cached ad is inflated and bound into parent's layout; the event listener receives
        // the rendered view's impression and click.
        View adView = NativeAdFactory.getNativeAdView(activity, UNIT, parent, new NativeAd.MoPubNativeEventListener() {
            @Override public void onImpression(View view) {
                events.add("impression");
            }

            @Override public void onClick(View view) {
                events.add("click");
            }
        });
        assertEquals("First", ((TextView) adView.findViewById(R.id.title_textview)).getText().toString());
        assertEquals("Filters for every shot", ((TextView) adView.findViewById(R.id.content_textview)).getText().toString());
        assertEquals("Install", ((TextView) adView.findViewById(R.id.call_to_action_textview)).getText().toString());
        assertTrue(((ViewGroup) adView.findViewById(R.id.big_imageview)).getChildAt(0) instanceof MediaView);

        // The impression is recorded only after the ad view is attached to the activity's window,
        // and performClick then records the click.
        activity.setContentView(parent);
        parent.addView(adView);
        adView.performClick();
        assertEquals(Arrays.asList("impression", "click"), events);

        // The shown ad left the cache and the next one was requested.
        assertFalse(first == NativeAdFactory.getNativeAd(UNIT));
        idle();
        assertNotNull(NativeAdFactory.getNativeAd(UNIT));
    }

    @Test
    public void cachedAdsExpireAfterAnHour() {
        serveFacebookAd("placement", "Advertiser");
        NativeAdFactory.preloadAd(UNIT);
        idle();
        // Expiry runs on the main looper clock: still cached at 59 minutes, gone once the 60th
        // minute passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(59));
        assertNotNull(NativeAdFactory.getNativeAd(UNIT));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertNull(NativeAdFactory.getNativeAd(UNIT));
    }

    @Test
    public void clearDropsAnswersInFlightAndInitWorksAgain() {
        serveFacebookAd("placement", "Advertiser");
        NativeAdFactory.preloadAd(UNIT);
        // clear runs before the preload's answer is delivered, so that answer is dropped; after
        // init the unit has neither an ad nor a view binder.
        NativeAdFactory.clear();
        idle();
        NativeAdFactory.init(activity);
        assertNull(NativeAdFactory.getNativeAd(UNIT));
        assertNull(NativeAdFactory.getViewBinder(UNIT));
    }

    @Test
    public void theExitDialogWithoutAnAdStaysOnCancel() {
        final List<String> cancels = new ArrayList<>();
        // Nothing was preloaded, so the dialog hides its ad container; the negative button fires
        // the cancel listener and dismisses the dialog without finishing the activity.
        CloseAdFactory.showCloseAd(activity, null, new DialogInterface.OnCancelListener() {
            @Override public void onCancel(DialogInterface dialog) {
                cancels.add("cancel");
            }
        });
        CloseNativeAdDialog dialog = (CloseNativeAdDialog) ShadowDialog.getLatestDialog();
        assertEquals("Quit the camera?", ((TextView) dialog.findViewById(R.id.adx_close_message)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.adx_close_ad_container).getVisibility());
        dialog.findViewById(R.id.adx_close_negative_button).performClick();
        assertEquals(Arrays.asList("cancel"), cancels);
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theExitDialogShowsAReadyAdAndConfirmFinishes() {
        serveFacebookAd("placement", "Advertiser");
        // preloadAd with no arguments uses the unit given to init in setUp; the dialog then shows
        // that ad in its container, and the positive button finishes the activity.
        CloseAdFactory.preloadAd();
        idle();
        CloseAdFactory.showCloseAd(activity, null, null);
        CloseNativeAdDialog dialog = (CloseNativeAdDialog) ShadowDialog.getLatestDialog();
        ViewGroup container = (ViewGroup) dialog.findViewById(R.id.adx_close_ad_container);
        assertEquals("Advertiser", ((TextView) container.findViewById(R.id.title_textview)).getText().toString());
        dialog.findViewById(R.id.adx_close_positive_button).performClick();
        assertTrue(activity.isFinishing());
    }
}
