/*
 * Exercises ActivityCamera end to end through Robolectric, with the "media" authority served by
 * MediaStoreProvider. The tests cover these behaviours: capture and save into the "aimera" bucket;
 * the orientation of back and front photos; the camera permission rationale and retry; geotagging
 * gated by the location permission; settings loaded from preferences; and the pick and
 * messenger-reply flows that return results to the caller. Many checks read static CameraState and
 * StickerState fields, which persist across tests unless a test sets them itself.
 */
package com.elvaren.aimera.camera.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore.Images.Media;
import android.widget.TextView;

import com.elvaren.aimera.camera.R;
import com.elvaren.aimera.camera.edit.ActivityInsta;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

import host.MediaStoreProvider;
import host.StandInCamera;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandInCamera.class)
public class ActivityCameraTest {

    /**
     * Extra that a messaging app puts on its intent. The tests add it to launch and pick intents
     * and expect the same value back on the result.
     */
    private static final String THREAD_TOKEN = "com.facebook.orca.extra.THREAD_TOKEN";
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        StandInCamera.addCameras();
        // Registering the provider under "media" routes MediaStore inserts and queries to
        // MediaStoreProvider, which lets the tests count and read saved photos.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Returns the images in the "aimera" bucket ordered by id: column 0 is the row id and column 1
     * is the file path.
     */
    private Cursor aimeraRows() {
        return app.getContentResolver().query(Media.EXTERNAL_CONTENT_URI, new String[]{Media._ID, Media.DATA},
                "bucket_display_name = ?", new String[]{"aimera"}, Media._ID);
    }

    private static Bitmap decode(String path) throws IOException {
        // try-with-resources closes the stream even when decoding fails.
        try (FileInputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    @Test
    public void launcherOpensTheCameraAndACaptureIsSavedInTheAimeraBucketAndEdited() throws IOException {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(ActivityCamera.class.getName(), launch.getComponent().getClassName());
        ActivityCamera camera = Robolectric.buildActivity(ActivityCamera.class, launch).setup().get();
        assertTrue(camera.preview.isOpen());
        // A plain launcher start is neither a pick nor a reply, so pick mode is off and the thread
        // token is empty.
        assertFalse(CameraState.isPickMode);
        assertEquals("", CameraState.threadToken);

        // The filter name becomes the file-name suffix that is checked below.
        camera.filterName = "Soft";
        camera.findViewById(R.id.btn_shot).performClick();

        Cursor rows = aimeraRows();
        // A single capture must add exactly one row to the bucket.
        assertEquals(1, rows.getCount());
        rows.moveToFirst();
        String path = rows.getString(1);
        assertTrue(path, path.endsWith("__aimera__Soft.jpg") && path.contains("/Pictures/aimera/IMG_"));
        // The back camera's 1280x960 frame is turned upright: its top left quarter goes to the top right.
        Bitmap saved = decode(path);
        assertEquals(960, saved.getWidth());
        assertEquals(1280, saved.getHeight());
        assertTrue(isMarker(saved, 3, 1) && !isMarker(saved, 1, 1));
        // The in-memory source image is the rotated frame too, with width 960 rather than 1280.
        assertEquals(960, CameraState.sourceImage.getWidth());

        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        // The saving broadcast is the last one sent, and its "uri" extra is the content URI built
        // from the new row's id.
        Intent saving = broadcasts.get(broadcasts.size() - 1);
        assertEquals("com.elvaren.aimera.camera.receivedSaving", saving.getAction());
        assertEquals(ContentUris.withAppendedId(Media.EXTERNAL_CONTENT_URI, rows.getLong(0)).toString(), saving.getStringExtra("uri"));

        // For a camera capture, edit passes a temporary copy of the photo and isFromAlbum 0. The
        // default of -1 would reveal a missing extra.
        camera.findViewById(R.id.btn_edit).performClick();
        Intent edit = shadowOf(camera).getNextStartedActivity();
        assertEquals(ActivityInsta.class.getName(), edit.getComponent().getClassName());
        assertTrue(edit.getStringExtra("path").endsWith("/.tempLu/.orig_insta_img.jpg"));
        assertEquals(0, edit.getIntExtra("isFromAlbum", -1));
    }

    /** Whether the quarter at column qx, row qy (1 or 3 of 4) is the stand-in camera's marker. */
    private static boolean isMarker(Bitmap photo, int qx, int qy) {
        // Samples the centre of a quadrant and treats a red channel above 200 as the marker. For a
        // 960x1280 photo with qx 3 and qy 1, that is the pixel at x 720, y 320.
        return Color.red(photo.getPixel(photo.getWidth() * qx / 4, photo.getHeight() * qy / 4)) > 200;
    }

    @Test
    public void frontPhotoIsTurnedUprightAndMirroredWhenFlipLeftIsOn() {
        // isFlipLeft is read from the "s_lumera" preferences at launch, so it must be written
        // before setup.
        app.getSharedPreferences("s_lumera", 0).edit().putBoolean("isFlipLeft", true).commit();
        ActivityController<ActivityCamera> controller = Robolectric.buildActivity(ActivityCamera.class).setup();
        ActivityCamera camera = controller.get();
        camera.findViewById(R.id.btn_switch).performClick();
        // The switch button reopens the preview on the front camera.
        assertTrue(camera.preview.isFront());

        camera.findViewById(R.id.btn_shot).performClick();

        // Turned 270 degrees the marker is at the bottom left, and the mirror takes it to the right.
        assertTrue(isMarker(CameraState.sourceImage, 3, 3) && !isMarker(CameraState.sourceImage, 1, 3));
        // Back from Settings the reopened front camera turns its photo the same way.
        controller.pause().resume();
        camera.findViewById(R.id.btn_shot).performClick();
        // The same marker check after the resume shows the reopened camera still applies rotation
        // and mirroring.
        assertTrue(isMarker(CameraState.sourceImage, 3, 3) && !isMarker(CameraState.sourceImage, 1, 3));
    }

    @Test
    public void aDeniedCameraShowsDenyAndRetryWithoutOkAndRetryAsksAgain() {
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        // With the rationale flag set, a denial is followed by the explanation dialog rather than
        // the request simply ending.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        ActivityCamera camera = Robolectric.buildActivity(ActivityCamera.class).setup().get();
        ShadowActivity.PermissionsRequest first = shadowOf(camera).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, first.requestedPermissions);

        // Feeds the denial back through the same request code and permission that the activity
        // asked for.
        camera.onRequestPermissionsResult(first.requestCode, first.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Permission needed", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        // The rationale dialog offers deny and retry, and hides the single OK button.
        assertTrue(dialog.findViewById(R.id.btn_nega).isShown());
        assertFalse(dialog.findViewById(R.id.btn_ok).isShown());

        // Retry must issue a new request object for the camera, under
        // ActivityCamera.REQUEST_CAMERA.
        dialog.findViewById(R.id.btn_posi).performClick();
        ShadowActivity.PermissionsRequest retry = shadowOf(camera).getLastRequestedPermission();
        assertNotSame(first, retry);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, retry.requestedPermissions);
        assertEquals(ActivityCamera.REQUEST_CAMERA, retry.requestCode);
        // An interrupted request delivers empty arrays: nothing was granted, so the camera stays closed.
        camera.onRequestPermissionsResult(retry.requestCode, new String[0], new int[0]);
        assertFalse(camera.preview.isOpen());
    }

    @Test
    public void aRelaunchWithGeotagSavedTagsPhotosOnlyWithTheLocationPermission() throws IOException {
        // Geotagging is switched on in saved settings, so the launch starts listening for location
        // only if it may.
        app.getSharedPreferences("s_lumera", 0).edit().putBoolean("isGeoTag", true).commit();
        ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        // The network provider is enabled so that simulated fixes can be delivered.
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(37.5);
        fix.setLongitude(127.0);
        // CameraState.location is static, so it is cleared first; otherwise a fix from another
        // test could make the null check pass or fail wrongly.
        CameraState.location = null;
        Robolectric.buildActivity(ActivityCamera.class).setup();
        locations.simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        // Without a location permission the fix is not stored, even though geotagging is on.
        assertNull(CameraState.location);

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        ActivityCamera camera = Robolectric.buildActivity(ActivityCamera.class).setup().get();
        // Once coarse location is granted, the relaunch receives the fix, and the next capture is
        // tagged with it.
        locations.simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        camera.findViewById(R.id.btn_shot).performClick();

        ExifInterface exif = new ExifInterface(camera.lastPhotoPath);
        // Latitude 37.5 is written as EXIF degrees, minutes and seconds rationals: 37/1 degrees,
        // 0.5 × 60 = 30/1 minutes, and 0/1000 seconds.
        assertEquals("37/1,30/1,0/1000", exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE));
    }

    @Test
    public void settingsAndSizesAreLoadedAtStart() {
        // The activity reads these flags and ints from "s_lumera", and reads isPolicyWithdraw from
        // the default preferences on the next line.
        app.getSharedPreferences("s_lumera", 0).edit().putBoolean("isOneShotMute", true).putBoolean("isFlipLeft", true)
                .putBoolean("isGeoTag", true).putBoolean("isWaterMark", true).putInt("isWaterMarkIndex", 5).putInt("adType", 2).commit();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("isPolicyWithdraw", true).commit();

        ActivityCamera camera = Robolectric.buildActivity(ActivityCamera.class).setup().get();

        assertTrue(CameraState.isOneShotMute && CameraState.isFlipLeft && CameraState.isGeoTag && CameraState.isWaterMark);
        // Keys that were never written load as false.
        assertFalse(CameraState.isConShot || CameraState.isAutoSave || CameraState.isSaveOrig);
        assertEquals(5, CameraState.selectedWatermark);
        assertEquals(2, CameraState.adType);
        assertTrue(CameraState.isPolicyWithdraw);
        // Both bars fit on the screen, and the bottom bar is as high as bottomHeight - topHeight.
        assertTrue(CameraState.topHeight > 0 && CameraState.bottomHeight > CameraState.topHeight);
        assertTrue(CameraState.bottomHeight < CameraState.screenSize.y);
        // The bottom bar's laid-out height must equal the difference between the two computed
        // heights.
        assertEquals(CameraState.bottomHeight - CameraState.topHeight, camera.findViewById(R.id.layout_bottom).getHeight());
    }

    @Test
    public void pickModeHandsThePickedPhotoBackToTheCaller() {
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").putExtra(THREAD_TOKEN, "thread-1");
        // An image GET_CONTENT intent resolves to ActivityCamera, so other apps can pick a photo
        // through the camera.
        assertEquals(ActivityCamera.class.getName(), app.getPackageManager().resolveActivity(pick, 0).activityInfo.name);
        ActivityController<ActivityCamera> controller = Robolectric.buildActivity(ActivityCamera.class, pick).setup();
        // A pick intent that carries a thread token turns on both pick mode and messenger reply,
        // and the token is kept for the result.
        assertTrue(CameraState.isPickMode && CameraState.isMessengerReply);
        assertEquals("thread-1", CameraState.threadToken);

        // The album marks the photo picked and finishes; the camera screen resumes.
        CameraState.isImagePicked = true;
        CameraState.pickedImageUri = Uri.parse("/sdcard/Pictures/aimera/a.jpg");
        controller.pause().resume();

        // On resume the camera finishes with RESULT_OK and returns the picked URI as the result
        // data.
        assertTrue(controller.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(controller.get()).getResultCode());
        assertEquals(CameraState.pickedImageUri, shadowOf(controller.get()).getResultIntent().getData());
    }

    @Test
    public void albumReplyToAMessagingAppIsHandedOn() {
        // A non-pick launch still records the thread token, so a later reply can be routed back to
        // the same thread.
        ActivityCamera camera = Robolectric.buildActivity(ActivityCamera.class,
                new Intent(Intent.ACTION_MAIN).putExtra(THREAD_TOKEN, "thread-2")).setup().get();
        Intent reply = new Intent(Intent.ACTION_SEND).putExtra(THREAD_TOKEN, CameraState.threadToken);

        // An OK album result for REQUEST_ALBUM is passed on as this activity's own result, and the
        // activity then finishes.
        camera.onActivityResult(ActivityCamera.REQUEST_ALBUM, Activity.RESULT_OK, reply);

        assertTrue(camera.isFinishing());
        assertEquals("thread-2", shadowOf(camera).getResultIntent().getStringExtra(THREAD_TOKEN));
    }

    @Test
    public void stickerResultIsSavedAsANewPhoto() throws IOException {
        ActivityCamera camera = Robolectric.buildActivity(ActivityCamera.class).setup().get();
        // The sticker screen hands its output over through this static bitmap, which is 30 by 40
        // here so the saved file can be recognised.
        StickerState.STICKER_BITMAP = Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888);

        // A cancelled sticker result must save nothing, even though a bitmap is waiting.
        camera.onActivityResult(ActivityCamera.REQUEST_STICKER, Activity.RESULT_CANCELED, null);
        assertEquals(0, aimeraRows().getCount());
        camera.onActivityResult(ActivityCamera.REQUEST_STICKER, Activity.RESULT_OK, new Intent());

        Cursor rows = aimeraRows();
        assertEquals(1, rows.getCount());
        rows.moveToFirst();
        // A height of 40 shows that the saved photo is the sticker bitmap.
        assertEquals(40, decode(rows.getString(1)).getHeight());
    }
}
