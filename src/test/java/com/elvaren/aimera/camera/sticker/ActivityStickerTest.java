/*
 * Robolectric tests for the sticker screen. A local HttpServer on STICKER_JSON_URL's port answers
 * paths ending in aimera_sticker.json with the current JSON and every other path with the bytes of
 * the bundled baby_1.png. setUp also deletes the cached JSON, sets CameraState screen metrics and
 * fills an 800x600 white STICKER_BITMAP. Tests open the screen with an intent carrying a path and
 * layout and bitmap sizes, then drive the category strip, the sticker grid and the canvas, whose
 * stickers list holds the added layers with the last one on top. Touch events carry a clock that
 * advances 50 ms per event, so gesture timing is the same on every run.
 */
package com.elvaren.aimera.camera.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.androidquery.AQuery;
import com.androidquery.callback.AbstractAjaxCallback;
import com.elvaren.aimera.camera.R;
import com.elvaren.aimera.camera.activity.ActivityCamera;
import com.elvaren.aimera.camera.activity.StickerState;
import com.elvaren.aimera.camera.activity.CameraState;
import com.elvaren.aimera.camera.ads.NativeAdLoader;
import com.elvaren.aimera.camera.model.Album;
import com.elvaren.aimera.camera.sticker.ActivitySticker.StickerCanvasView;
import com.sun.net.httpserver.HttpServer;

import host.MediaStoreProvider;
import host.StandInCamera;
import it.sephiroth.android.library.widget.AdapterView;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.params.ConnRoutePNames;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/**
 * The sticker screen as the camera screen opens it. StickerState.STICKER_JSON_URL points at this test's server
 * on 127.0.0.1 (pom.xml sets "sticker.json.url"); the images that the code fetches from its
 * image host go through the same server as a proxy, so nothing leaves the machine.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityStickerTest {
    /**
     * Two categories. The first sticker is a bundled asset URL; the second category's sticker is a
     * relative path served by the test server.
     */
    private static final String TWO_CATEGORIES = "{\"sticker\":[{\"name\":\"baby\",\"ref\":\"h.png\",\"thumb\":\"t.png\",\"array\":"
            + "[\"file:///android_asset/sticker/baby_1.png\"]},{\"name\":\"makeup\",\"ref\":\"m.png\",\"thumb\":\"t.png\",\"array\":[\"m/1.png\"]}]}";
    private HttpServer server;
    /**
     * volatile because the server thread reads it while test code swaps it between opens.
     */
    private static volatile String servedJson = TWO_CATEGORIES;
    /**
     * Counts JSON fetches, so the cache test can show exactly one refresh.
     */
    private static final AtomicInteger jsonRequests = new AtomicInteger();
    /**
     * Event time for touch(); it only grows, 50 ms per event.
     */
    private long clock;

    @Before
    public void setUp() throws Exception {
        URI url = URI.create(StickerState.STICKER_JSON_URL);
        // Guards that the configured URL is loopback, so every fetch stays on this machine.
        assertEquals("127.0.0.1", url.getHost());
        byte[] png = Files.readAllBytes(Paths.get("src/main/assets/sticker/baby_1.png"));
        // Backlog 0 leaves the queue length to the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", url.getPort()), 0);
        server.createContext("/", exchange -> {
            boolean json = exchange.getRequestURI().getPath().endsWith("aimera_sticker.json");
            if (json) {
                jsonRequests.incrementAndGet();
            }
            // Any non-JSON path returns the PNG, so every image URL in the JSON yields a valid
            // picture.
            byte[] body = json ? servedJson.getBytes(StandardCharsets.UTF_8) : png;
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // These properties cover connections that read the JVM proxy settings.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(url.getPort()));
        // The library's shared HttpClient is reached by reflection and given the same proxy as its
        // DEFAULT_PROXY route parameter.
        Method client = AbstractAjaxCallback.class.getDeclaredMethod("getClient");
        client.setAccessible(true);
        ((HttpClient) client.invoke(null)).getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,
                new HttpHost("127.0.0.1", url.getPort()));
        // Deleting the cached JSON makes each test start from the bundled data and do a fresh
        // first fetch.
        File cached = new AQuery(RuntimeEnvironment.getApplication()).getCachedFile(StickerState.STICKER_JSON_URL);
        if (cached != null) {
            cached.delete();
        }
        // The canvas sizing and the initial sticker scale read these; the scale test uses 1920 /
        // 160 * 0.2 = 2.4.
        CameraState.screenSize = new Point(1080, 1920);
        CameraState.topHeight = 120;
        CameraState.bottomHeight = 320;
        // 800x600 matches the default bitWidth and bitHeight that open() passes.
        StickerState.STICKER_BITMAP = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        StickerState.STICKER_BITMAP.eraseColor(Color.WHITE);
        servedJson = TWO_CATEGORIES;
        jsonRequests.set(0);
    }

    @After
    public void stopServer() {
        // Stops at once and clears the proxy properties, which are JVM-wide.
        server.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    private static ActivitySticker open() {
        return open(800, 600);
    }

    private static ActivitySticker open(int bitWidth, int bitHeight) {
        Intent intent = new Intent().putExtra("path", "/sdcard/Pictures/aimera/photo.jpg")
                .putExtra("layoutWidth", 1080).putExtra("layoutHeight", 1440)
                .putExtra("bitWidth", bitWidth).putExtra("bitHeight", bitHeight);
        return Robolectric.buildActivity(ActivitySticker.class, intent.setClass(
                RuntimeEnvironment.getApplication(), ActivitySticker.class)).setup().get();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 1500 rounds of main-looper idle plus 10 ms real sleep (about 15 s), then asserts,
        // so a condition that never holds fails the test.
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) throws Exception {
        // Reads a private field by reflection; the cast to T is unchecked.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(owner);
    }

    private static StickerCanvasView canvas(Activity a) {
        // The canvas is the first child of layout_sticker.
        return (StickerCanvasView) ((ViewGroup) a.findViewById(R.id.layout_sticker)).getChildAt(0);
    }

    /** Taps a category in the strip. */
    private static void clickCategory(Activity a, int position) {
        ((AdapterView<?>) a.findViewById(R.id.lv_sticker)).performItemClick(null, position, position);
    }

    private static void invite(Activity a) {
        // Marks the invite as done, so stickers are no longer locked behind the invite dialog.
        a.getSharedPreferences("s_lumera", 0).edit().putBoolean("isInvitate", true).commit();
    }

    private static void pickSticker(ActivitySticker a, int position) throws InterruptedException {
        GridView grid = a.findViewById(R.id.gv_sticker);
        // Adding may load the image asynchronously, so this waits until the canvas holds one more
        // sticker than before.
        int before = canvas(a).stickers.size();
        grid.performItemClick(null, position, position);
        waitFor(() -> canvas(a).stickers.size() > before);
    }

    /** Sends one touch event to the canvas with the pointers at x0,y0,x1,y1..., 50 ms after the last. */
    private void touch(View view, int action, float... xy) {
        // xy holds x,y pairs; pointer i gets id i and pressure 1.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
        }
        clock += 50;
        // The down time stays 0 while the event time grows, so the gesture code sees 50 ms between
        // events.
        view.dispatchTouchEvent(MotionEvent.obtain(0, clock, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void opensFromAssetThenFromCacheWithOneRefresh() throws Exception {
        ActivitySticker first = open();
        List<?> categories = field(first, "stickers");
        // The first open uses the bundled JSON, which has a single category, while the fetch
        // writes the cache.
        assertEquals(1, categories.size());
        List<Map<String, String>> hits = NativeAdLoader.getInstance(first).getTracker().getHits();
        // The last tracker hit names the screen as spelled here.
        assertEquals("ActivtySticker", hits.get(hits.size() - 1).get("&cd"));
        AQuery query = new AQuery(first);
        waitFor(() -> query.getCachedFile(StickerState.STICKER_JSON_URL) != null);

        servedJson = TWO_CATEGORIES.replace("makeup", "flower");
        // The second open shows the two cached categories at once, then refreshes once.
        // refreshSticker turns false and the new name "flower" replaces "makeup".
        ActivitySticker second = open();
        List<?> cached = field(second, "stickers");
        assertEquals(2, cached.size());
        waitFor(() -> !second.getSharedPreferences("s_lumera", 0).getBoolean("refreshSticker", true));
        assertEquals("flower", ((Album) cached.get(1)).getName());
        assertEquals(2, jsonRequests.get());

        // A third open does not fetch again; 200 ms of real time passes and the count stays 2.
        open();
        Thread.sleep(200);
        assertEquals(2, jsonRequests.get());
    }

    @Test
    public void pickingACategoryShowsItsGridAndHeader() throws Exception {
        ActivitySticker a = open();
        clickCategory(a, 0);
        GridView grid = a.findViewById(R.id.gv_sticker);
        assertEquals(View.VISIBLE, grid.getVisibility());
        // Category 0's grid shows 3 cells.
        assertEquals(3, grid.getAdapter().getCount());
        ImageView header = a.findViewById(R.id.header_sticker);
        waitFor(() -> header.getVisibility() == View.VISIBLE && header.getDrawable() != null);
    }

    @Test
    public void stickersStayLockedUntilTheUserInvites() throws Exception {
        ActivitySticker a = open();
        GridView grid = a.findViewById(R.id.gv_sticker);
        // Before inviting, tapping a sticker shows the invite dialog and adds nothing. Its
        // positive button stores isInvitate and sends a share intent, after which picking works.
        grid.performItemClick(null, 0, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(0, canvas(a).stickers.size());
        dialog.findViewById(R.id.btn_posi).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(a.getSharedPreferences("s_lumera", 0).getBoolean("isInvitate", false));
        assertEquals(Intent.ACTION_SEND, shadowOf(a).getNextStartedActivity().getAction());
        pickSticker(a, 0);
    }

    @Test
    public void aStickerIsAddedAtTheCentreAndTheSameOneAgainIsDuplicated() throws Exception {
        ActivitySticker a = open();
        invite(a);
        pickSticker(a, 0);
        StickerCanvasView.StickerLayer layer = canvas(a).stickers.get(0);
        // The canvas is 1080x810 for an 800x600 bitmap (1080 × 600 / 800 = 810), so a new sticker
        // is centred at (540, 405).
        assertEquals(540f, layer.getCenterX(), 0.01f);
        assertEquals(405f, layer.getCenterY(), 0.01f);
        assertEquals(1920f / 160 * 0.2f, layer.getScaleX(), 0.01f);
        pickSticker(a, 0);
        Bitmap copy = ((BitmapDrawable) canvas(a).stickers.get(1).getDrawable()).getBitmap();
        // Picking the same sticker again reuses the same bitmap in a new layer.
        assertSame(((BitmapDrawable) layer.getDrawable()).getBitmap(), copy);
        pickSticker(a, 1);
        assertEquals(3, canvas(a).stickers.size());
    }

    @Test
    public void aStickerIsDraggedPinchedAndRotated() throws Exception {
        ActivitySticker a = open();
        invite(a);
        pickSticker(a, 0);
        View c = canvas(a);
        // The drag moves the centre by the finger's offset: (540, 405) → (640, 455) is +100, +50.
        touch(c, MotionEvent.ACTION_DOWN, 540, 405);
        touch(c, MotionEvent.ACTION_MOVE, 640, 455);
        touch(c, MotionEvent.ACTION_UP, 640, 455);
        touch(c, MotionEvent.ACTION_DOWN, 540, 455);
        // The pointer index 1 goes in the action's index bits.
        touch(c, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 540, 455, 740, 455);
        // The fingers go from 200 px apart horizontally to 300 px apart vertically about the same
        // midpoint (640, 455). Scale becomes 2.4 × 300/200 = 3.6 and rotation becomes π/2.
        touch(c, MotionEvent.ACTION_MOVE, 640, 305, 640, 605);
        StickerCanvasView.StickerLayer layer = canvas(a).stickers.get(0);
        assertEquals(640f, layer.getCenterX(), 0.01f);
        assertEquals(455f, layer.getCenterY(), 0.01f);
        assertEquals(2.4f * 1.5f, layer.getScaleX(), 0.01f);
        assertEquals(Math.PI / 2, layer.getRotation(), 0.001);
    }

    @Test
    public void theAlphaBarFadesTheTopSticker() throws Exception {
        ActivitySticker a = open();
        invite(a);
        pickSticker(a, 0);
        pickSticker(a, 1);
        ((SeekBar) a.findViewById(R.id.sb_one)).setProgress(4);
        assertEquals(100, canvas(a).stickers.get(1).getDrawable().getAlpha());
        assertEquals(255, canvas(a).stickers.get(0).getDrawable().getAlpha());
    }

    @Test
    public void deleteRemovesTheTopSticker() throws Exception {
        ActivitySticker a = open();
        invite(a);
        pickSticker(a, 0);
        pickSticker(a, 1);
        StickerCanvasView.StickerLayer first = canvas(a).stickers.get(0);
        // Delete removes the top sticker, the one added last.
        a.findViewById(R.id.btn_sticker_del).performClick();
        assertEquals(1, canvas(a).stickers.size());
        assertSame(first, canvas(a).stickers.get(0));
        // the deleted sticker picked again comes back, not a copy of the one left on top
        pickSticker(a, 1);
        assertNotSame(((BitmapDrawable) first.getDrawable()).getBitmap(), ((BitmapDrawable) canvas(a).stickers.get(1).getDrawable()).getBitmap());
    }

    @Test
    public void aLandscapePhotoTallerThanTheLayoutWidthFillsTheWidth() {
        // A 4000x3000 bitmap fills the 1080 width, and its height scales to 1080 × 3000 / 4000 =
        // 810.
        View c = canvas(open(4000, 3000));
        assertEquals(1080, c.getLayoutParams().width);
        assertEquals(810, c.getLayoutParams().height);
    }

    @Test
    @Config(shadows = StandInCamera.class)
    public void okComposesTheStickersIntoTheCameraPhotoWhichTheCameraSaves() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInCamera.addCameras();
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityCamera camera = Robolectric.buildActivity(ActivityCamera.class).setup().get();
        // A real capture, then the sticker button, which starts this screen for a result.
        camera.findViewById(R.id.btn_shot).performClick();
        camera.findViewById(R.id.btn_sticker).performClick();
        Intent intent = shadowOf(camera).getNextStartedActivityForResult().intent;
        // The camera leaves a mutable STICKER_BITMAP as wide as the bitWidth it sent.
        assertTrue(StickerState.STICKER_BITMAP.isMutable());
        assertEquals(intent.getIntExtra("bitWidth", 0), StickerState.STICKER_BITMAP.getWidth());
        int corner = StickerState.STICKER_BITMAP.getPixel(5, 5);

        ActivitySticker a = Robolectric.buildActivity(ActivitySticker.class, intent).setup().get();
        invite(a);
        pickSticker(a, 0);
        View area = (View) canvas(a).getParent().getParent();
        Bitmap screen = Bitmap.createBitmap(area.getWidth(), area.getHeight(), Bitmap.Config.ARGB_8888);
        // Redraws the sticker area until pixel (5,5) is no longer the plain 0xFF808080 fill, i.e.
        // until the photo is shown.
        waitFor(() -> { area.draw(new Canvas(screen)); return screen.getPixel(5, 5) != 0xFF808080; });
        int shown = screen.getPixel(5, 5);
        // The shown corner must be within 24 summed channel steps of the photo's corner pixel,
        // which allows for scaling.
        assertTrue(Math.abs(Color.red(shown) - Color.red(corner)) + Math.abs(Color.green(shown) - Color.green(corner))
                + Math.abs(Color.blue(shown) - Color.blue(corner)) < 24);
        // Just right of the canvas the area keeps the 0xFF808080 fill.
        assertEquals(0xFF808080, screen.getPixel(canvas(a).getWidth() + 2, 5));
        // OK composes the stickers into STICKER_BITMAP and finishes with RESULT_OK. Pixel
        // (480,640) takes the expected composed value and the corner keeps the photo's.
        a.findViewById(R.id.btn_sticker_ok).performClick();
        waitFor(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(960, StickerState.STICKER_BITMAP.getWidth());
        assertEquals(0xFFE04040, StickerState.STICKER_BITMAP.getPixel(480, 640));
        assertEquals(corner, StickerState.STICKER_BITMAP.getPixel(5, 5));
        String before = camera.lastPhotoPath;
        // Delivering the result to the camera makes it save the composed photo, so lastPhotoPath
        // changes.
        shadowOf(camera).receiveResult(intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        assertFalse(before.equals(camera.lastPhotoPath));
    }

    @Test
    public void backClosesTheGridFirstThenTheScreen() throws Exception {
        ActivitySticker a = open();
        clickCategory(a, 0);
        // The first back hides the grid; only the second back finishes.
        a.onBackPressed();
        assertEquals(View.GONE, a.findViewById(R.id.gv_sticker).getVisibility());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void theGuideFadesInAfterTheFirstStickerOnlyOnce() throws Exception {
        ActivitySticker a = open();
        invite(a);
        View guide = a.findViewById(R.id.tv_guide);
        assertEquals(View.INVISIBLE, guide.getVisibility());
        pickSticker(a, 0);
        // The guide fades in within 2 s after the first sticker and stores isStickerGuide. It is
        // hidden again 12 s later and never shows on a later screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, guide.getVisibility());
        assertTrue(a.getSharedPreferences("s_lumera", 0).getBoolean("isStickerGuide", false));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        assertEquals(View.INVISIBLE, guide.getVisibility());
        ActivitySticker again = open();
        pickSticker(again, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.INVISIBLE, again.findViewById(R.id.tv_guide).getVisibility());
    }

    @Test
    public void gestureTrackerFollowsTheRemainingFingerAndRemovesOnDoubleTap() throws Exception {
        ActivitySticker a = open();
        invite(a);
        pickSticker(a, 0);
        View c = canvas(a);
        touch(c, MotionEvent.ACTION_DOWN, 440, 405);
        // Two fingers at (440,405) and (640,405), 200 px apart.
        touch(c, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 440, 405, 640, 405);
        // With no index bits, POINTER_UP lifts pointer index 0, which leaves the finger at
        // (640,405).
        touch(c, MotionEvent.ACTION_POINTER_UP, 440, 405, 640, 405);
        // The remaining finger moves +10, +10, so the centre goes from (540,405) to (550,415). The
        // scale stays 2.4 because no pinch happened.
        touch(c, MotionEvent.ACTION_MOVE, 650, 415);
        touch(c, MotionEvent.ACTION_UP, 650, 415);
        StickerCanvasView.StickerLayer layer = canvas(a).stickers.get(0);
        assertEquals(550f, layer.getCenterX(), 0.01f);
        assertEquals(415f, layer.getCenterY(), 0.01f);
        assertEquals(2.4f, layer.getScaleX(), 0.01f);
        // Down, up, down on the sticker 50 ms apart counts as a double tap, which removes it.
        touch(c, MotionEvent.ACTION_DOWN, 550, 415);
        touch(c, MotionEvent.ACTION_UP, 550, 415);
        touch(c, MotionEvent.ACTION_DOWN, 550, 415);
        assertEquals(0, canvas(a).stickers.size());
    }

    @Test
    public void aStickerRefusesToLeaveTheCanvas() throws Exception {
        ActivitySticker a = open();
        invite(a);
        pickSticker(a, 0);
        View c = canvas(a);
        touch(c, MotionEvent.ACTION_DOWN, 540, 405);
        // A drag to x = 100 is accepted, but the move to −400 is refused, so the centre stays at
        // 100.
        touch(c, MotionEvent.ACTION_MOVE, 100, 405);
        touch(c, MotionEvent.ACTION_MOVE, -400, 405);
        assertEquals(100f, canvas(a).stickers.get(0).getCenterX(), 0.01f);
    }

    @Test
    public void partialJsonKeepsTheCategoriesBeforeTheBrokenEntry() throws Exception {
        ActivitySticker first = open();
        AQuery query = new AQuery(first);
        waitFor(() -> query.getCachedFile(StickerState.STICKER_JSON_URL) != null);
        // Removing thumb and array from the "makeup" entry breaks it. The parse keeps "baby",
        // which comes before it, and drops the rest.
        servedJson = TWO_CATEGORIES.replace(",\"thumb\":\"t.png\",\"array\":[\"m/1.png\"]", "");
        ActivitySticker second = open();
        waitFor(() -> !second.getSharedPreferences("s_lumera", 0).getBoolean("refreshSticker", true));
        List<Album> categories = field(second, "stickers");
        assertEquals(1, categories.size());
        assertEquals("baby", categories.get(0).getName());
    }
}
