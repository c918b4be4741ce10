/*
 * Sets up the camera screen with the shadowed camera and media provider, takes a shot, and then
 * follows the intents that the album and sticker buttons start, building each target activity so
 * its lifecycle runs. The screen names are read from the hits recorded by NativeAdLoader's
 * Tracker, in the order they were sent. A static flag in CameraState turns reporting off, and
 * tearDown resets it after each test.
 */
package com.elvaren.aimera.camera.ads;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.elvaren.aimera.camera.R;
import com.elvaren.aimera.camera.activity.ActivityCamera;
import com.elvaren.aimera.camera.activity.CameraState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import host.MediaStoreProvider;
import host.StandInCamera;

/** The album and sticker screens, opened from the camera screen, report their screen views to the loader's Tracker. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandInCamera.class)
public class ScreenViewTrackingTest {
    private ActivityCamera camera;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInCamera.addCameras();
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Drops the cached NativeAdLoader so the Tracker read in the tests comes from a loader
        // made for this test.
        Field instance = NativeAdLoader.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        camera = Robolectric.buildActivity(ActivityCamera.class).setup().get();
        // A photo is taken before the album and sticker buttons are pressed.
        camera.findViewById(R.id.btn_shot).performClick();
    }

    @After
    public void tearDown() {
        // trackingDisabled is static, so leaving it set would silence tracking in later tests.
        CameraState.trackingDisabled = false;
    }

    /** Opens the album and then the sticker screen as the camera's buttons start them; returns the screen names sent. */
    private List<String> openAlbumAndStickerScreens() throws Exception {
        for (int button : new int[] { R.id.btn_album, R.id.btn_sticker }) {
            camera.findViewById(button).performClick();
            // Each button starts its screen for a result; the class named in the intent's
            // component is loaded and built with that intent, running its lifecycle up to resume.
            Intent started = shadowOf(camera).getNextStartedActivityForResult().intent;
            Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup();
        }
        List<String> screens = new ArrayList<>();
        for (Map<String, String> hit : NativeAdLoader.getInstance(camera).getTracker().getHits()) {
            // "&cd" is the screen-name field of a hit; every recorded hit adds its value, in the
            // order sent.
            screens.add(hit.get("&cd"));
        }
        return screens;
    }

    @Test
    public void albumAndStickerScreensSendTheirScreenViews() throws Exception {
        // One hit per screen, album first, matching the order the buttons were pressed.
        assertEquals(Arrays.asList("ActivityAlbum", "ActivtySticker"), openAlbumAndStickerScreens());
    }

    @Test
    public void noScreenViewIsSentWhenTrackingIsDisabled() throws Exception {
        CameraState.trackingDisabled = true;
        // With the flag set, neither screen sends a hit.
        assertEquals(0, openAlbumAndStickerScreens().size());
    }
}
