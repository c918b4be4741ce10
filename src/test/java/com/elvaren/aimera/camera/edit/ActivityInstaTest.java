/*
 * Opens the photo editor both ways on a fixed 360x640 dp screen and checks what it draws and what
 * it sends. From the camera screen the photo travels through the static CameraState.sourceImage;
 * from the album it is a JPEG written under Pictures and named in the intent extras. open() waits
 * for the asynchronous load, after which the tests read back the watermark overlay, the drawn
 * image and background, the logo picker and the share intent. Colours are compared channel by
 * channel with a tolerance, because JPEG encoding and blending shift them slightly.
 */
package com.elvaren.aimera.camera.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elvaren.aimera.camera.R;
import com.elvaren.aimera.camera.activity.ActivityCamera;
import com.elvaren.aimera.camera.activity.CameraState;
import com.elvaren.aimera.camera.ui.BluredColorImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** The editor opened as the camera screen (isFromAlbum 0) and the album (1, 2) open it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ActivityInstaTest {
    private static final String SHARE_APP = "com.instagram.android";
    private Application app;
    /**
     * The screen width in pixels, which the editor uses as the edge of its square; the pixel
     * probes below are placed relative to it.
     */
    private int side;
    private ActivityCamera camera;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // the app starts at the camera screen, which fills CameraState's sizes and watermark
        app.getSharedPreferences("s_lumera", 0).edit().putInt("isWaterMarkIndex", 2).commit();
        camera = Robolectric.buildActivity(ActivityCamera.class).setup().get();
        // The filter name feeds the hashtags of the share text, where it appears lowercased as
        // #soft.
        camera.filterName = "Soft";
        // Without the none item, picker position 0 turns the logo off and position n picks
        // watermark n - 1.
        CameraState.hasNoneItem = false;
        side = CameraState.screenSize.x;
        // FileProvider keeps its roots in a static map; each test has its own cache dir
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    private static Bitmap photo(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /**
     * Resolves a name under the public Pictures directory and creates its parent folders, so the
     * file can be written straight away.
     */
    private File picture(String name) {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), name);
        file.getParentFile().mkdirs();
        return file;
    }

    /** The camera screen's button opens the editor on its last photo. */
    private ActivityInsta fromCamera(Bitmap photo) {
        // The camera's photo is handed to the editor through this static field.
        CameraState.sourceImage = photo;
        camera.findViewById(R.id.btn_edit).performClick();
        return open(shadowOf(camera).getNextStartedActivity());
    }

    /** As ActivityAlbum's clickInsta opens it on a JPEG of the album. */
    private ActivityInsta fromAlbum(int color) throws Exception {
        // The album picture is written as a 120x120 single-colour JPEG at quality 100.
        File jpeg = picture("aimera/2__aimera__Soft.jpg");
        try (FileOutputStream out = new FileOutputStream(jpeg)) {
            photo(120, 120, color).compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        // Cleared so that no photo left over from a camera test is shown instead of the file.
        CameraState.sourceImage = null;
        // path names the temporary JPEG the editor writes, and origPath names the picture it
        // loads.
        return open(new Intent(app, ActivityInsta.class).putExtra("path", picture(".tempLu/.orig_insta_img.jpg").getPath())
                .putExtra("layoutHeight", 640).putExtra("layoutWidth", 360).putExtra("origPath", jpeg.getPath())
                .putExtra("isFromAlbum", 2).putExtra("filterName", "Soft"));
    }

    /** Starts the editor and waits until the photo is loaded and the blur and palette are ready. */
    private ActivityInsta open(Intent intent) {
        ActivityInsta activity = Robolectric.buildActivity(ActivityInsta.class, intent).setup().get();
        // Waits in wall-clock time, for up to 10 s, idling the main looper every 10 ms so that
        // work posted back to it runs; the assertion fails the test if the loading view never
        // hides.
        long end = System.currentTimeMillis() + 10000;
        while (activity.findViewById(R.id.loading).getVisibility() == View.VISIBLE && System.currentTimeMillis() < end) {
            SystemClock.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.loading).getVisibility());
        return activity;
    }

    /**
     * Renders the view at its laid-out size into a bitmap so its pixels can be probed.
     */
    private static Bitmap drawn(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * The watermark overlay is the bitmap behind iv_logo.
     */
    private static Bitmap overlay(ActivityInsta activity) {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.iv_logo)).getDrawable()).getBitmap();
    }

    private int logoColor(String name) {
        // Top-left pixel of a drawable looked up by name, used as that logo's reference colour.
        return BitmapFactory.decodeResource(app.getResources(), app.getResources().getIdentifier(name, "drawable", app.getPackageName())).getPixel(0, 0);
    }

    private static void assertColor(int expected, int actual) {
        // Compares the four bytes of the ARGB ints separately, from blue at shift 0 up to alpha at
        // shift 24, allowing a difference of 12 in each. For example, 0xFFFF0000 matches
        // 0xFFF40A00 but not 0xFFF00000. The failure message is the actual value in hex.
        for (int shift = 0; shift < 32; shift += 8) {
            assertEquals(Integer.toHexString(actual), expected >>> shift & 0xff, actual >>> shift & 0xff, 12);
        }
    }

    /** One finger from x 100 to toX on the view, then the time the picker's slide takes. */
    private static void swipe(View view, float toX) {
        // The move comes 20 ms after the press and the lift 50 ms after; a toX of 100 makes it a
        // tap with no movement.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, toX, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, toX, 100, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void pickLogo(ActivityInsta activity, int position) {
        // The list's first child is the row of logo items; the click goes through the item's own
        // listener.
        ViewGroup row = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.lv_logo)).getChildAt(0);
        row.getChildAt(position).performClick();
    }

    @Test
    public void cameraPhotoOpensWithItsLogoOverlay() {
        ActivityInsta activity = fromCamera(photo(200, 150, Color.RED));

        // & binds before | and << binds before both, so this is the logo's RGB with alpha 200
        // (0xC8), probed 20 px in from the square's bottom-right corner, where logo_2 from the
        // saved index 2 is drawn.
        assertColor(logoColor("logo_2") & 0xffffff | 200 << 24, overlay(activity).getPixel(side - 20, side - 20));
        // A 200x150 photo is not square, so the zoom button is offered.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_go_zoom).getVisibility());
        View image = activity.findViewById(R.id.layout_image);
        assertColor(Color.RED, drawn(image).getPixel(side / 2, image.getHeight() / 2));
    }

    @Test
    public void albumPhotoIsLoadedFromItsPathWithoutLogo() throws Exception {
        ActivityInsta activity = fromAlbum(Color.GREEN);

        // From the album no watermark is drawn, so the corner stays transparent.
        assertEquals(Color.TRANSPARENT, overlay(activity).getPixel(side - 20, side - 20));
        // a square photo has nothing to zoom
        assertEquals(View.GONE, activity.findViewById(R.id.btn_go_zoom).getVisibility());
        View image = activity.findViewById(R.id.layout_image);
        assertColor(Color.GREEN, drawn(image).getPixel(side / 2, image.getHeight() / 2));
    }

    @Test
    public void beforeAnAlbumPhotoIsSetUpTouchesButtonsAndBackDoNotFail() {
        // Neither path nor size extras are given, and origPath names a file that does not exist,
        // so the photo is never set up.
        ActivityInsta activity = Robolectric.buildActivity(ActivityInsta.class, new Intent(app, ActivityInsta.class)
                .putExtra("origPath", picture("aimera/missing.jpg").getPath()).putExtra("isFromAlbum", 2)).setup().get();

        swipe(activity.findViewById(R.id.iv_logo), 200);
        // Every control is pressed while nothing is loaded, the colour button twice, to check that
        // none of them throws.
        for (int button : new int[]{R.id.btn_go_back_color, R.id.btn_go_back_color, R.id.btn_go_zoom, R.id.btn_go_ok}) {
            activity.findViewById(button).performClick();
        }
        // black, the step before the palette's colours, stays until the palette is made
        assertColor(Color.BLACK, ((BluredColorImageView) activity.findViewById(R.id.iv_background)).getColor());
        // Back still finishes the screen.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backgroundsCycleThroughTintsColoursPaletteAndBlur() {
        // A red 300x200 picture whose right third, x 200 to 300, is painted blue, so red covers
        // two thirds of it.
        Bitmap twoColours = photo(300, 200, Color.RED);
        Canvas canvas = new Canvas(twoColours);
        canvas.clipRect(200, 0, 300, 200);
        canvas.drawColor(Color.BLUE);
        ActivityInsta activity = fromCamera(twoColours);
        BluredColorImageView background = (BluredColorImageView) activity.findViewById(R.id.iv_background);

        // the blur with no tint is shown first; the palette's most common colour comes first
        int[] expected = {0x50000000, 0x50FFFFFF, Color.WHITE, Color.BLACK, Color.RED, Color.BLUE, Color.BLUE, Color.WHITE};
        // Each press advances the background one step, so the n-th press shows expected[n - 1].
        for (int color : expected) {
            activity.findViewById(R.id.btn_go_back_color).performClick();
            assertColor(color, background.getColor());
        }
        // In the drawn background, x at side/3 falls inside the red part, side - 5 falls in the
        // blue, and side*2/3 sits on the red/blue edge, which the blur averages to half of each,
        // rgb(128, 0, 128).
        Bitmap blurred = drawn(background);
        assertColor(Color.RED, blurred.getPixel(side / 3, 100));
        assertColor(Color.BLUE, blurred.getPixel(side - 5, 100));
        assertColor(Color.rgb(128, 0, 128), blurred.getPixel(side * 2 / 3, 100));
    }

    @Test
    public void zoomScalesThePhotoToFillTheSquareAndOneFingerMovesIt() {
        ActivityInsta activity = fromCamera(photo(200, 150, Color.RED));
        View image = activity.findViewById(R.id.layout_image);
        // The 4:3 photo fitted to the width is only three quarters of the square's height, so the
        // band just under the square's top is empty.
        int squareTop = (image.getHeight() - side) / 2;

        assertEquals(Color.TRANSPARENT, drawn(image).getPixel(side / 2, squareTop + 5));
        // Zoom scales the photo to fill that band, and corver_top gets a translucent white
        // background.
        activity.findViewById(R.id.btn_go_zoom).performClick();
        assertColor(Color.RED, drawn(image).getPixel(side / 2, squareTop + 5));
        assertEquals(0x90FFFFFF, ((android.graphics.drawable.ColorDrawable) activity.findViewById(R.id.corver_top).getBackground()).getColor());
        assertColor(Color.RED, drawn(image).getPixel(20, squareTop + side / 2));
        // Scaled to the square's height, the photo is one third wider than the square; dragging it
        // 100 px to the right leaves x 20 uncovered.
        swipe(activity.findViewById(R.id.iv_logo), 200);
        assertEquals(Color.TRANSPARENT, drawn(image).getPixel(20, squareTop + side / 2));
        // A second press undoes the zoom, and the band is empty again.
        activity.findViewById(R.id.btn_go_zoom).performClick();
        assertEquals(Color.TRANSPARENT, drawn(image).getPixel(side / 2, squareTop + 5));
    }

    @Test
    public void tapOpensLogoPickerWherePickingRedrawsTheWatermark() {
        ActivityInsta activity = fromCamera(photo(200, 150, Color.RED));
        View picker = activity.findViewById(R.id.layout_logo);

        // A zero-length swipe is a tap on the photo, which opens the logo picker.
        swipe(activity.findViewById(R.id.iv_logo), 100);
        assertTrue(picker.isShown());
        // With hasNoneItem false, position 5 selects watermark 4, which is stored in CameraState
        // and the preferences and redrawn in the corner.
        pickLogo(activity, 5);
        assertEquals(4, CameraState.selectedWatermark);
        assertEquals(4, app.getSharedPreferences("s_lumera", 0).getInt("isWaterMarkIndex", 0));
        assertColor(logoColor("logo_4") & 0xffffff | 200 << 24, overlay(activity).getPixel(side - 20, side - 20));
        activity.findViewById(R.id.btn_go_close).performClick();
        // Idles through the picker's closing slide before checking that it is hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(picker.isShown());
    }

    @Test
    public void firstRowIsLogoOffWithoutNoneItemAndLogoZeroWithIt() {
        ActivityInsta activity = fromCamera(photo(200, 150, Color.RED));
        swipe(activity.findViewById(R.id.iv_logo), 100);

        pickLogo(activity, 0);
        assertEquals(-1, CameraState.selectedWatermark);
        assertColor(logoColor("logo_off") & 0xffffff | 200 << 24, overlay(activity).getPixel(side - 20, side - 20));

        // With the none item present, position 0 maps straight to watermark 0.
        CameraState.hasNoneItem = true;
        pickLogo(activity, 0);
        assertEquals(0, CameraState.selectedWatermark);
        assertColor(logoColor("logo_0") & 0xffffff | 200 << 24, overlay(activity).getPixel(side - 20, side - 20));
    }

    @Test
    public void okSendsTheSquareJpegWithHashtagsToTheSharingApp() throws Exception {
        ComponentName shareActivity = new ComponentName(SHARE_APP, SHARE_APP + ".Share");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND, "image/*");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Registers an activity in the sharing app's package that accepts ACTION_SEND for images;
        // checkActivities(true) makes startActivity throw when nothing resolves, so the editor's
        // intent has to match this activity.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(shareActivity);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(shareActivity, filter);
        shadowOf(app).checkActivities(true);
        // A square white photo, so the sent JPEG measures side by side and the logo blends over
        // white.
        ActivityInsta activity = fromCamera(photo(side, side, Color.WHITE));

        activity.findViewById(R.id.btn_go_ok).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(SHARE_APP, share.getPackage());
        assertEquals("#aimera #LoveMeMore #soft", share.getStringExtra(Intent.EXTRA_TEXT));
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The image goes out as a FileProvider content URI, and its bytes are read back through
        // the content resolver.
        assertEquals("com.elvaren.aimera.camera.provider", uri.getAuthority());
        Bitmap sent = BitmapFactory.decodeStream(app.getContentResolver().openInputStream(uri));
        assertEquals(side, sent.getWidth());
        assertEquals(side, sent.getHeight());
        // The temporary JPEG is also written along the way.
        assertTrue(picture(".tempLu/.orig_insta_img.jpg").exists());
        // logo_2 at alpha 200 over the white photo, in the bottom-right corner
        int logo = logoColor("logo_2");
        // Source-over with alpha 200 on white gives each channel as (logo*200 + 255*55)/255; for
        // example, a logo channel of 0 becomes 14025/255 = 55.
        int expected = Color.rgb((Color.red(logo) * 200 + 255 * 55) / 255, (Color.green(logo) * 200 + 255 * 55) / 255, (Color.blue(logo) * 200 + 255 * 55) / 255);
        assertColor(expected, sent.getPixel(side - 20, side - 20));
        assertColor(Color.WHITE, sent.getPixel(side / 2, side / 2));
    }

    @Test
    public void albumOkWritesTheTempJpegAndOpensTheStorePageWhenTheAppIsMissing() throws Exception {
        // Only the store's details page resolves, so with the sharing app missing, ok opens that
        // page instead.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + SHARE_APP)), new android.content.pm.ResolveInfo());
        shadowOf(app).checkActivities(true);
        ActivityInsta activity = fromAlbum(Color.GREEN);

        activity.findViewById(R.id.btn_go_ok).performClick();
        assertEquals(Uri.parse("market://details?id=" + SHARE_APP), shadowOf(activity).getNextStartedActivity().getData());
        Bitmap saved = BitmapFactory.decodeStream(new java.io.FileInputStream(picture(".tempLu/.orig_insta_img.jpg")));
        assertEquals(side, saved.getWidth());
        // The saved temporary JPEG is square at the screen width and, with no logo, stays green
        // right into its corner.
        assertColor(Color.GREEN, saved.getPixel(side - 20, side - 20));
    }

    @Test
    public void backClosesThePickerFirstThenTheScreen() {
        ActivityInsta activity = fromCamera(photo(200, 150, Color.RED));
        swipe(activity.findViewById(R.id.iv_logo), 100);

        // The first back closes the open picker and leaves the screen running once the slide ends;
        // the second back finishes the screen.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(activity.findViewById(R.id.layout_logo).isShown());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
