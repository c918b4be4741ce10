/*
 * Drives the native ad screen end to end under Robolectric. The camera screen is launched with the
 * shadowed camera and a media provider, its icon ad is tapped, and ActivityNativeAd is built from
 * the intent that was started. Before a load runs, AdLoader.serveAd supplies the ad that a request
 * for a given ad unit receives: either the camera's launch load or the screen's own load when
 * nothing was loaded yet. Timing is checked by advancing the paused main looper from the moment
 * the screen was opened. The last two tests cover AdGifManager choosing a local GIF for the icon
 * ad from SharedPreferences and the drawables that exist.
 */
package com.elvaren.aimera.camera.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.content.SharedPreferences;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvaren.aimera.camera.R;
import com.elvaren.aimera.camera.activity.ActivityCamera;
import com.elvaren.aimera.camera.activity.CameraState;
import com.elvaren.aimera.camera.ads.AdGifManager;
import com.elvaren.aimera.camera.ads.NativeAdLoader;
import com.elvaren.aimera.camera.model.AdGifItem;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import host.MediaStoreProvider;
import host.StandInCamera;

/**
 * Runs with StandInCamera installed as a shadow; setUp adds its cameras, so ActivityCamera can
 * start without a device camera.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandInCamera.class)
public class ActivityNativeAdTest {

    /** The ad units of NativeAdLoader's loads: at launch, and when the ad screen opens with no ad. */
    private static final String LAUNCH_AD_UNIT = "YOUR_AD_UNIT_ID_1";
    private static final String SCREEN_AD_UNIT = "YOUR_AD_UNIT_ID_2";
    private Application app;
    /**
     * Kept so a test can deliver the ad screen's result back to the camera screen that started it.
     */
    private ActivityCamera camera;
    /**
     * Uptime in milliseconds at which the ad screen was built; idleUntil measures its targets from
     * it.
     */
    private long opened;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The cameras and the "media" provider let the camera screen set up, and both permissions
        // are granted before it is built.
        StandInCamera.addCameras();
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // NativeAdLoader and AdGifManager keep their instance in a static field that outlives a
        // test; nulling it by reflection keeps an earlier test's ad or GIF list from reaching this
        // one.
        for (Class<?> singleton : new Class<?>[] { NativeAdLoader.class, AdGifManager.class }) {
            Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    /** Launches the camera screen, whose load gets launchAd (or none), and taps the icon ad. */
    private ActivityNativeAd openFromCamera(NativeAd launchAd) {
        // The ad is served before the camera screen is built, because the camera's launch load
        // runs during that setup.
        if (launchAd != null) {
            AdLoader.serveAd(LAUNCH_AD_UNIT, launchAd);
        }
        camera = Robolectric.buildActivity(ActivityCamera.class).setup().get();
        camera.findViewById(R.id.layout_iconAd).performClick();
        // The icon ad starts the ad screen for a result; its intent is replayed below to build
        // that screen.
        ShadowActivity.IntentForResult started = shadowOf(camera).getNextStartedActivityForResult();
        assertEquals(ActivityCamera.REQUEST_NATIVE_AD, started.requestCode);
        // Taken right before the screen is built, so the offsets passed to idleUntil count from
        // the screen's start.
        opened = SystemClock.uptimeMillis();
        return Robolectric.buildActivity(ActivityNativeAd.class, started.intent).setup().get();
    }

    private static NativeAd.Image image(int width, int height) {
        return new NativeAd.Image(new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(),
                Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)));
    }

    /** Runs the main looper until the given time after the ad screen opened. */
    private void idleUntil(long millisAfterOpening) {
        // Idles for the gap between now and the target. For example, if the screen opened at 1000
        // and it is now 1200, idleUntil(3900) idles 3700 ms and leaves the clock at 4900.
        shadowOf(Looper.getMainLooper()).idleFor(opened + millisAfterOpening - SystemClock.uptimeMillis(), TimeUnit.MILLISECONDS);
    }

    /** The ad's texts and its image at the screen's width; the close button only after 4 s and the fade. */
    private void assertShownWithCloseAfterTimeout(ActivityNativeAd screen) {
        assertEquals("Headline", ((TextView) screen.findViewById(R.id.native_ad_title)).getText().toString());
        assertEquals("Body", ((TextView) screen.findViewById(R.id.native_ad_body)).getText().toString());
        assertEquals("Install", ((TextView) screen.findViewById(R.id.native_ad_call_to_action)).getText().toString());
        View media = screen.findViewById(R.id.native_ad_media);
        // Both tests use a 200x100 image, and the media view is expected at the full screen width
        // and half that width in height.
        assertEquals(CameraState.screenSize.x, media.getLayoutParams().width);
        assertEquals(CameraState.screenSize.x / 2, media.getLayoutParams().height);
        View close = screen.findViewById(R.id.btn_ad_close);

        // Just before the 4 s mark the ad is fully opaque, the close button is hidden, and back
        // does not finish the screen.
        idleUntil(3900);
        assertEquals(1f, screen.findViewById(R.id.native_ad_container).getAlpha(), 0f);
        assertEquals(View.INVISIBLE, close.getVisibility());
        screen.onBackPressed();
        assertFalse(screen.isFinishing());

        idleUntil(4300);
        assertEquals(View.VISIBLE, close.getVisibility());
        assertTrue(close.isEnabled());
    }

    @Test
    public void contentAdLoadedAtLaunchIsShownAndClosesAfterTheTimeout() {
        ActivityNativeAd screen = openFromCamera(new NativeContentAd("Headline", "Body", "Install",
                Collections.singletonList(image(200, 100))));
        assertShownWithCloseAfterTimeout(screen);
    }

    @Test
    public void appInstallAdLoadedByTheScreenIsShownAndClosesAfterTheTimeout() {
        // Nothing is served for the launch unit, so the camera loads no ad and the screen's own
        // load on the second unit receives this one.
        AdLoader.serveAd(SCREEN_AD_UNIT, new NativeAppInstallAd("Headline", "Body", "Install",
                Collections.singletonList(image(200, 100))));
        assertShownWithCloseAfterTimeout(openFromCamera(null));
    }

    @Test
    public void withNoAdTheFailedLoadEndsTheWaitAtOnce() {
        ActivityNativeAd screen = openFromCamera(null);
        // The failed load leaves the ad container invisible, and back then finishes the screen at
        // once with RESULT_CANCELED instead of waiting out the timeout.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.native_ad_container).getVisibility());

        screen.onBackPressed();

        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }

    @Test
    public void closingAShownAdClearsItAndTheCameraLoadsTheNext() {
        NativeContentAd shown = new NativeContentAd("Headline", "Body", "Install", Collections.<NativeAd.Image>emptyList());
        ActivityNativeAd screen = openFromCamera(shown);
        // The ad the camera's launch load received is the one the loader holds while the screen
        // shows it.
        assertSame(shown, NativeAdLoader.getInstance(app).getNativeAd());
        // Idles past the timeout so the close button is visible and enabled before it is tapped.
        idleUntil(4300);

        screen.findViewById(R.id.btn_ad_close).performClick();

        assertTrue(screen.isFinishing());
        assertNull(NativeAdLoader.getInstance(app).getNativeAd());
        NativeContentAd next = new NativeContentAd("Next", "Body", "Open", Collections.<NativeAd.Image>emptyList());
        // Served before the result is delivered, so the camera's reload receives this ad.
        AdLoader.serveAd(LAUNCH_AD_UNIT, next);
        // Replays the screen's result code into the camera for the request it started; idling the
        // looper then lets the reload this triggers finish.
        shadowOf(camera).receiveResult(new Intent(camera, ActivityNativeAd.class), shadowOf(screen).getResultCode(), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(next, NativeAdLoader.getInstance(app).getNativeAd());
    }

    @Test
    public void iconAdShowsALocalGifOfTheAssetOtherThanTheLastShown() {
        // The preference names ad_gif_0 as the last GIF shown, so the manager has to pick another
        // one.
        SharedPreferences prefs = app.getSharedPreferences("s_lumera", 0);
        prefs.edit().putString("lastLoadedGif", "ad_gif_0").commit();

        camera = Robolectric.buildActivity(ActivityCamera.class).setup().get();

        AdGifManager gifManager = AdGifManager.getInstance();
        // Only ad_gif_1 is listed, and its id is written back as the new last-shown GIF.
        assertEquals(1, gifManager.getGifs().size());
        assertEquals("ad_gif_1", gifManager.getGifs().get(0).getId());
        assertEquals("ad_gif_1", prefs.getString("lastLoadedGif", null));
        // ad_gif_1's first frame is green.
        assertEquals(0xFF00AA44, gifManager.getGifDecoder().getFrame().getPixel(0, 0));
        // The icon ad is visible, and its drawable is an animation that is already running.
        assertEquals(View.VISIBLE, camera.findViewById(R.id.layout_iconAd).getVisibility());
        Drawable icon = ((ImageView) camera.findViewById(R.id.iv_iconAdPresent)).getDrawable();
        assertTrue(((Animatable) icon).isRunning());
    }

    @Test
    public void aLocalGifWithoutItsResourceGivesWayToOneThatHasIt() {
        SharedPreferences prefs = app.getSharedPreferences("s_lumera", 0);
        prefs.edit().putString("lastLoadedGif", "ad_gif_0").commit();
        AdGifManager gifManager = AdGifManager.getInstance();
        // load fills the list with the real entries first; the 99 local, available entries added
        // afterwards name a drawable that does not exist and greatly outnumber the real ones.
        gifManager.load(app, null);
        for (int i = 0; i < 99; i++) {
            AdGifItem missing = new AdGifItem();
            missing.setId("ad_gif_missing");
            missing.setPlace("local");
            missing.setAvailable(true);
            gifManager.getGifs().add(missing);
        }

        // Whichever entries are tried, the GIF shown and recorded is ad_gif_1, the one entry whose
        // drawable exists and that was not the last shown.
        gifManager.showRandomGif(app);
        assertEquals("ad_gif_1", prefs.getString("lastLoadedGif", null));
        assertEquals(0xFF00AA44, gifManager.getGifDecoder().getFrame().getPixel(0, 0));
    }
}
