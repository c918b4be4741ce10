/*
 * Robolectric tests for the album screen, reached the way the app reaches it: from the camera
 * screen's album button. Setup writes real JPEG files under Pictures/<bucket> and inserts media
 * store rows whose DATE_TAKEN values grow two seconds at a time, so the newest-first order is
 * known in advance. It then saves a filtered capture through the camera and opens the album with
 * the intent the camera started. The grid has three leading cells before the photos, so photo i
 * sits at grid position i + 3 and at pager page i. Most steps end with settle(), which drains the
 * main looper and gives background work real time to post its results.
 */
package com.elvaren.aimera.camera.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore.Images.Media;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvaren.aimera.camera.R;
import com.elvaren.aimera.camera.activity.ActivityCamera;
import com.elvaren.aimera.camera.activity.CameraState;
import com.elvaren.aimera.camera.edit.ActivityInsta;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import host.MediaStoreProvider;
import host.StandInCamera;

/**
 * The StandInCamera shadow lets ActivityCamera start, so its save and album-button paths can feed
 * the album screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandInCamera.class)
public class ActivityAlbumTest {

    /**
     * Set in setUp and kept for the whole test; later tests call its savePhoto to add captures
     * while the album is open.
     */
    private ActivityCamera camera;
    private ActivityAlbum album;
    private GridView grid;

    /**
     * A solid red 40x30 bitmap; the thumbnail test depends on this colour when it samples the
     * drawn cell.
     */
    private static Bitmap photo() {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        return bitmap;
    }

    /** A real JPEG under Pictures/bucket and its media store row, taken after the photos before it. */
    private void addPhoto(String bucket, String name) throws Exception {
        // The parent folder name is the bucket that rows() and the folder assertions later query
        // as bucket_display_name.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), bucket + "/" + name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo().compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ContentValues values = new ContentValues();
        values.put(Media.DATA, file.getPath());
        // nextTime() advances the clock before each insert, so each photo added later gets a
        // larger DATE_TAKEN and sorts ahead of earlier ones.
        values.put(Media.DATE_TAKEN, nextTime());
        camera.getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, values);
    }

    private static long nextTime() {
        // Under Robolectric, idling the main looper by 2 s also moves the clock that
        // System.currentTimeMillis reads, so consecutive calls differ by at least 2000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return System.currentTimeMillis();
    }

    private void settle() throws InterruptedException {
        // Ten rounds of 500 ms simulated idle plus 50 ms real sleep: 5 s of looper time and about
        // 0.5 s of real time, enough for background loads to post back to the main thread.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(50);
        }
    }

    /** Two photos in "aimera" (a capture with the Soft filter, then b.jpg) and one in "other". */
    @Before
    public void openAlbumFromTheCamera() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInCamera.addCameras();
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Starting from the package's launch intent runs the camera screen as a launcher start
        // would.
        camera = Robolectric.buildActivity(ActivityCamera.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        // The order fixes the dates: c.jpg in "other" is oldest, then the Soft capture, then
        // b.jpg, so b.jpg is images[0] and the capture is images[1].
        addPhoto("other", "c.jpg");
        // An extra 2 s step so the capture's time is strictly after c.jpg's, even if savePhoto
        // reads the clock without advancing it.
        nextTime();
        camera.filterName = "Soft";
        camera.savePhoto(photo());
        addPhoto("aimera", "b.jpg");
        camera.findViewById(R.id.btn_album).performClick();
        // The album is built from the exact intent the camera's button started, so any extras it
        // passes are exercised.
        Intent open = shadowOf(camera).getNextStartedActivity();
        album = Robolectric.buildActivity(ActivityAlbum.class, open).setup().get();
        // Loading must finish before the grid and its child views are read.
        settle();
        grid = album.findViewById(R.id.myGrid);
    }

    private void tap(int position) throws InterruptedException {
        // The child view at the same position is passed so the click listener gets a real cell;
        // positions 0–2 are the leading cells.
        grid.performItemClick(grid.getChildAt(position), position, 0);
        settle();
    }

    private void longPress(int position) {
        // Calls the long-click listener directly with the cell at that position.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(position), position, 0);
    }

    private boolean shown(int id) {
        return album.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private int rows(String bucket) {
        // Counts media store rows in one bucket, so delete tests can check the store itself and
        // not only the in-memory list.
        try (Cursor c = album.getContentResolver().query(Media.EXTERNAL_CONTENT_URI, null,
                "bucket_display_name = ?", new String[] { bucket }, null)) {
            return c.getCount();
        }
    }

    private Intent started() {
        // Returns null when nothing was started; the hint test relies on that.
        return shadowOf(album).getNextStartedActivity();
    }

    @Test
    public void opensTheAimeraBucketNewestFirstInTheGrid() {
        assertEquals(2, album.images.size());
        assertTrue(album.images.get(0).getPath().endsWith("b.jpg"));
        // 5 = 3 leading cells + 2 photos in the aimera bucket.
        assertEquals(5, grid.getAdapter().getCount());
        assertTrue(shown(R.id.myGrid));
        assertFalse(shown(R.id.pager));
        // Cell 3 holds the first photo. Its drawn centre must be strongly red (red > 200, green <
        // 60), which shows the thumbnail was decoded from the JPEG; the loose bounds allow for
        // JPEG loss.
        View thumb = grid.getChildAt(3).findViewById(R.id.iv_thumb);
        Bitmap drawn = Bitmap.createBitmap(thumb.getWidth(), thumb.getHeight(), Bitmap.Config.ARGB_8888);
        thumb.draw(new Canvas(drawn));
        int pixel = drawn.getPixel(drawn.getWidth() / 2, drawn.getHeight() / 2);
        assertTrue(Color.red(pixel) > 200 && Color.green(pixel) < 60);
    }

    @Test
    public void tapOpensThePagerAtThePhotoAndTheAlbumButtonGoesBack() throws Exception {
        // Position 4 is the second photo, so the pager opens at page 4 − 3 = 1.
        tap(4);
        ViewPager pager = album.findViewById(R.id.pager);
        assertTrue(shown(R.id.pager));
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(0);
        settle();
        assertEquals(0, pager.getCurrentItem());
        // The click handlers accept a null view, so the tests call them directly.
        album.clickGoAlbum(null);
        assertTrue(shown(R.id.myGrid));
        assertFalse(shown(R.id.pager));
    }

    @Test
    public void longPressOrTheSelectButtonEntersSelectionMode() throws Exception {
        // Long-pressing the first photo enters selection mode: the photo is marked, its check
        // shows, and the shadow layer appears.
        longPress(3);
        assertTrue(album.images.get(0).isSelected());
        assertTrue(grid.getChildAt(3).findViewById(R.id.btn_checked).isShown());
        assertTrue(shown(R.id.layout_shadow));

        // Back leaves selection mode. clickCheck then re-enters it, so the tap on position 4
        // selects images[1] instead of opening the pager.
        album.onBackPressed();
        album.clickCheck(null);
        tap(4);
        assertTrue(album.images.get(1).isSelected());
        assertTrue(grid.getChildAt(4).findViewById(R.id.btn_checked).isShown());
    }

    @Test
    public void deletingTheSelectionRemovesRowsAndTheEmptiedBucket() throws Exception {
        // Opening and closing the folder panel loads the folder list, so the last assertions can
        // show that the emptied bucket is dropped from it.
        album.clickFolder(null);
        settle();
        album.onBackPressed();
        longPress(3);
        tap(4);
        album.clickDel(null);
        // Confirms the delete dialog; the progress overlay shows while the delete runs.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_posi).performClick();
        assertTrue(shown(R.id.layout_progress));
        // Polls for up to 20 settle rounds (about 100 s of looper time) until the overlay hides.
        for (int i = 0; i < 20 && shown(R.id.layout_progress); i++) {
            settle();
        }
        assertFalse(shown(R.id.layout_progress));
        assertEquals(0, rows("aimera"));
        assertEquals(1, rows("other"));
        assertEquals(0, album.images.size());
        assertEquals(1, album.folders.size());
        assertEquals("other", album.folders.get(0).getName());
    }

    @Test
    public void deleteChangesTheListOnTheMainThreadWhenTheGridIsTold() throws Exception {
        longPress(3);
        album.clickDel(null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_posi).performClick();
        // Real time passes but the main looper does not run. The list still holds 2 entries, which
        // shows the removal is applied only when the main thread handles it.
        Thread.sleep(2000);
        assertEquals(2, album.images.size());
        settle();
        assertEquals(1, album.images.size());
        assertEquals(1, rows("aimera"));
    }

    @Test
    public void deleteInThePagerAsksThenRemovesTheShownPhoto() throws Exception {
        // Opens the pager at images[0] (b.jpg). Deleting there asks first, so the row count is
        // still 2 until the dialog is confirmed.
        tap(3);
        album.clickDel(null);
        assertEquals(2, rows("aimera"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_posi).performClick();
        settle();
        assertEquals(1, rows("aimera"));
        assertEquals(1, album.images.size());
        // Only the Soft capture remains, and its file name carries the filter name.
        assertTrue(album.images.get(0).getPath().endsWith("__aimera__Soft.jpg"));
    }

    @Test
    public void shareSendsOnePhotoOrSeveral() throws Exception {
        // With two photos selected, share wraps one SEND_MULTIPLE carrying both stream URIs.
        longPress(3);
        tap(4);
        album.clickShare(null);
        Intent send = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals(2, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        // The second share yields a single SEND whose stream URI ends in the media id of the photo
        // at position 4.
        tap(4);
        album.clickShare(null);
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(album.images.get(1).getId(), Integer.parseInt(stream.getLastPathSegment()));
    }

    @Test
    public void messengerOpensItsStorePageOrRepliesWithTheThreadToken() throws Exception {
        tap(3);
        // Without the messenger package installed, the button opens the package's store page
        // instead.
        album.clickFbm(null);
        assertEquals("market://details?id=com.facebook.orca", started().getDataString());

        PackageInfo info = new PackageInfo();
        info.packageName = "com.facebook.orca";
        // Once the package is installed and CameraState holds a thread token, the same click sets
        // RESULT_OK with the token and the photo's stream, then finishes.
        shadowOf(album.getPackageManager()).installPackage(info);
        CameraState.threadToken = "thread-1";
        album.clickFbm(null);
        assertEquals(Activity.RESULT_OK, shadowOf(album).getResultCode());
        Intent reply = shadowOf(album).getResultIntent();
        assertEquals("thread-1", reply.getStringExtra("com.facebook.orca.extra.THREAD_TOKEN"));
        // The media id is the URI's last path segment, so everything up to the final slash is
        // stripped before parsing.
        assertEquals(album.images.get(0).getId(), Integer.parseInt(reply.getParcelableExtra(Intent.EXTRA_STREAM).toString().replaceAll(".*/", "")));
        assertTrue(album.isFinishing());
    }

    @Test
    public void effectsAppOpensItsStorePageWhenMissing() throws Exception {
        tap(3);
        // Same fallback as above: a missing package leads to its store page.
        album.clickFx(null);
        assertEquals("market://details?id=com.joeware.android.gpulumera", started().getDataString());
    }

    @Test
    public void editOpensTheEditorWithThePhotoAndItsFilterName() throws Exception {
        // Editing from the pager (photo at position 4, the Soft capture) sends isFromAlbum 1, a
        // working copy under .tempLu and the filter name "Soft".
        tap(4);
        album.clickInsta(null);
        Intent edit = started();
        assertEquals(ActivityInsta.class.getName(), edit.getComponent().getClassName());
        assertEquals(album.images.get(1).getPath(), edit.getStringExtra("origPath"));
        assertTrue(edit.getStringExtra("path").endsWith(".tempLu/.orig_insta_img.jpg"));
        assertEquals(1, edit.getIntExtra("isFromAlbum", 0));
        assertEquals("Soft", edit.getStringExtra("filterName"));

        // Editing from selection mode sends isFromAlbum 2. b.jpg was not captured with a filter,
        // so filterName is absent.
        album.clickGoAlbum(null);
        longPress(3);
        album.clickInsta(null);
        edit = started();
        assertEquals(2, edit.getIntExtra("isFromAlbum", 0));
        assertTrue(edit.getStringExtra("origPath").endsWith("b.jpg"));
        assertNull(edit.getStringExtra("filterName"));
    }

    @Test
    public void folderPanelListsTheBucketsAndSwitchesToOne() throws Exception {
        album.clickFolder(null);
        settle();
        assertTrue(shown(R.id.layout_folder));
        ListView folders = album.findViewById(R.id.lv_folder);
        assertEquals(2, folders.getAdapter().getCount());
        // The panel is sized to one third of the camera layout's width.
        assertEquals(camera.findViewById(R.id.layout_camera).getWidth() / 3, folders.getLayoutParams().width);
        // The folder order is not fixed by the test, so the row for "other" is found by name.
        int other = album.folders.get(0).getName().equals("other") ? 0 : 1;
        folders.performItemClick(folders.getChildAt(other), other, 0);
        settle();
        assertFalse(shown(R.id.layout_folder));
        // The folder button shows "/ " followed by the chosen bucket's name.
        assertEquals("/ other", ((TextView) album.findViewById(R.id.btn_folder)).getText().toString());
        assertEquals(1, album.images.size());
        assertTrue(album.images.get(0).getPath().endsWith("c.jpg"));
    }

    @Test
    public void pickModeReturnsTheTappedPhotoPastTheThreeHeaderCells() throws Exception {
        // In pick mode, tapping a photo stores its path as the picked URI and finishes the screen
        // instead of opening the pager.
        CameraState.isPickMode = true;
        tap(3);
        assertTrue(CameraState.isImagePicked);
        assertEquals(album.images.get(0).getPath(), CameraState.pickedImageUri.toString());
        assertTrue(album.isFinishing());
    }

    @Test
    public void savedPhotoBroadcastAddsItAtTheFrontAndItsPageOpens() throws Exception {
        tap(3);
        album.clickGoAlbum(null);
        // Advances the clock so the new capture is the newest and should land at images[0].
        nextTime();
        camera.savePhoto(photo());
        settle();
        assertEquals(3, album.images.size());
        assertEquals(camera.lastPhotoPath, album.images.get(0).getPath());
        // Position 5 is the third photo, so the pager opens at page 5 − 3 = 2.
        tap(5);
        assertEquals(2, ((ViewPager) album.findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void savedPhotoOpensInAnAlbumThatWasEmpty() throws Exception {
        // Empties the aimera bucket and rebuilds the album without an intent. The capture saved
        // next is then the only photo, and tapping position 3 must open it.
        album.getContentResolver().delete(Media.EXTERNAL_CONTENT_URI, "bucket_display_name = ?", new String[] { "aimera" });
        album = Robolectric.buildActivity(ActivityAlbum.class).setup().get();
        grid = album.findViewById(R.id.myGrid);
        settle();
        camera.savePhoto(photo());
        settle();
        assertEquals(1, album.images.size());
        tap(3);
        assertTrue(shown(R.id.pager));
    }

    /** On Android 14 a receiver must say whether other apps may reach it; the album's is its own. */
    @Test
    public void opensUnderAndroid14ReceiverRulesAndNotOverASecureLockScreen() {
        // With a secure keyguard, the screen must not ask to show over the lock screen.
        shadowOf(album.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        // Makes Robolectric check that each receiver registration states its export flag. System
        // properties are JVM-wide, so the property is cleared in finally.
        System.setProperty("robolectric.validateReceiverExportFlags", "true");
        try {
            album = Robolectric.buildActivity(ActivityAlbum.class).setup().get();
        } finally {
            System.clearProperty("robolectric.validateReceiverExportFlags");
        }
        // The FLAG_SHOW_WHEN_LOCKED bit must be clear.
        assertEquals(0, album.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
    }

    @Test
    public void backClosesTheFolderPanelThenSelectionThenTheScreen() throws Exception {
        album.clickFolder(null);
        settle();
        // Back closes in layers: first the folder panel, then the selection, and only the third
        // press finishes the screen.
        album.onBackPressed();
        settle();
        assertFalse(shown(R.id.layout_folder));
        longPress(3);
        album.onBackPressed();
        assertFalse(album.images.get(0).isSelected());
        assertFalse(album.isFinishing());
        album.onBackPressed();
        assertTrue(album.isFinishing());
    }

    @Test
    public void actionsWithNothingSelectedShowTheSelectImageHint() {
        // With nothing selected, share only shows the select_image toast over the shadow layer and
        // starts no activity.
        album.clickShare(null);
        TextView toast = album.findViewById(R.id.tv_toast);
        assertTrue(toast.isShown());
        assertEquals(album.getString(R.string.select_image), toast.getText().toString());
        assertTrue(shown(R.id.layout_shadow));
        assertNull(started());
    }
}
