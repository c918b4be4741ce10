/*
 * Launches ActivityCamera with a close-ad response prepared in advance and checks the exit dialog
 * that a back press opens. The test clears the process-wide ad factory state and prepares a
 * response for the close-ad unit before the activity starts, so the ad loads at launch. The dialog
 * must show the camera's exit message and the advertiser from the prepared ad. The negative button
 * must leave the activity running, while a second back press followed by the positive button must
 * finish it.
 */
package com.elvaren.aimera.camera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.facebook.ads.NativeBannerAd;
import com.mopub.nativeads.FacebookNativeBanner;
import com.mopub.nativeads.MoPubNative;
import com.talralin.library.nativead.R;
import com.talralin.nativead.CloseAdFactory;
import com.talralin.nativead.NativeAdFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Collections;

import host.StandInCamera;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandInCamera.class)
public class ActivityCameraCloseAdTest {

    @Test
    public void backShowsTheExitDialogWithTheAdLoadedAtLaunchCancelStaysConfirmFinishes() throws Exception {
        // The ad factories keep process-wide state: start from a fresh process.
        NativeAdFactory.clear();
        // mIsInitialized is a private static field, so reflection resets it, and setBoolean takes
        // null as the target. Without this reset, an earlier test's initialization would skip the
        // set-up that this launch needs.
        Field initialized = CloseAdFactory.class.getDeclaredField("mIsInitialized");
        initialized.setAccessible(true);
        initialized.setBoolean(null, false);
        // Prepares a response for the close-ad unit id that names the FacebookNativeBanner adapter
        // with the placement "camera-exit". The next line gives that placement its advertiser,
        // body and button text.
        MoPubNative.serveAd("YOUR_CLOSE_AD_UNIT_ID", FacebookNativeBanner.class.getName(), Collections.singletonMap("placement_id", "camera-exit"));
        NativeBannerAd.serveAd("camera-exit", "Advertiser", "Body", "Install");
        StandInCamera.addCameras();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        ActivityCamera camera = Robolectric.buildActivity(ActivityCamera.class).setup().get();
        // Idles the main looper so the ad requested during launch finishes loading before back is
        // pressed.
        shadowOf(Looper.getMainLooper()).idle();
        camera.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Close the camera?", ((TextView) dialog.findViewById(R.id.adx_close_message)).getText().toString());
        // title_textview is a view of the ad itself, so this checks that the ad loaded at launch
        // is inside the dialog.
        assertEquals("Advertiser", ((TextView) dialog.findViewById(R.id.title_textview)).getText().toString());
        dialog.findViewById(R.id.adx_close_negative_button).performClick();
        // The negative button only dismisses the dialog, so the camera must keep running.
        assertFalse(camera.isFinishing());

        camera.onBackPressed();
        // A new back press opens a fresh dialog, which is why the latest dialog is looked up
        // again.
        ShadowDialog.getLatestDialog().findViewById(R.id.adx_close_positive_button).performClick();
        assertTrue(camera.isFinishing());
    }
}
