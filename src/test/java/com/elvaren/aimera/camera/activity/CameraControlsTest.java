/*
 * Drives the on-screen camera controls of a launched ActivityCamera. Touches reach the v_focus
 * view, and the results are read back from the preview's Camera, its Robolectric shadow and views
 * drawn into bitmaps. The tests cover these controls: choosing a filter from a category strip,
 * which sets the renderer's filter chain and the name of the next file; tap-to-focus markers for
 * focusing, failure and success; pinch zoom levels; the grid toggle; and picking a shutter image.
 * setUp builds a fresh activity for each test.
 */
package com.elvaren.aimera.camera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.elvaren.aimera.camera.R;
import com.elvaren.aimera.camera.filter.LookupFilterFactory;
import com.elvaren.aimera.camera.filter.ToneCurveLookupFilter;
import com.elvaren.aimera.camera.filter.blend.MaxBlendFilter;
import com.elvaren.aimera.camera.ui.ZoomView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import host.MediaStoreProvider;
import host.StandInCamera;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandInCamera.class)
public class CameraControlsTest {

    private ActivityCamera camera;
    /**
     * The Camera that the preview opened. It is read from the preview's private "camera" field so
     * the tests can check its parameters.
     */
    private Camera device;
    /**
     * The shadow records autofocus requests and lets the test fire the autofocus callback itself.
     */
    private StandInCamera shadowDevice;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        StandInCamera.addCameras();
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        camera = Robolectric.buildActivity(ActivityCamera.class).setup().get();
        device = ReflectionHelpers.getField(camera.preview, "camera");
        shadowDevice = Shadow.extract(device);
    }

    private static Bitmap drawn(View view) {
        // The view must already be laid out; setup() does this, and a zero width or height would
        // make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** A touch event at y 200 with one pointer per x given. */
    private static MotionEvent touch(int action, float... xs) {
        // Each pointer gets id i and finger tool type, so a two-x call builds a two-finger event
        // whose pointer 1 matches the POINTER_DOWN index used in the pinch test.
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = 200;
        }
        // The event is built with downTime and eventTime 0, xs.length pointers, no meta or button
        // state, precision 1 and a touchscreen source.
        return MotionEvent.obtain(0, 0, action, xs.length, properties, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    @Test
    public void choosingAFilterMarksItHandsItsChainToTheRendererAndNamesTheNextCapture() {
        ((ViewGroup) camera.findViewById(R.id.layout_category)).getChildAt(1).performClick();
        ViewGroup strip = (ViewGroup) ((ViewGroup) camera.findViewById(R.id.lv_filter)).getChildAt(0);
        assertEquals(CameraState.selfieTitles.length, strip.getChildCount());
        strip.getChildAt(3).performClick();

        // Only the clicked item shows its selection marker; the first item is hidden.
        assertEquals(View.VISIBLE, strip.getChildAt(3).findViewById(R.id.v_sel).getVisibility());
        assertEquals(View.INVISIBLE, strip.getChildAt(0).findViewById(R.id.v_sel).getVisibility());
        // Selfie 203: the lookup stage with a max blend over it.
        ToneCurveLookupFilter chain = (ToneCurveLookupFilter) camera.renderer.getFilter();
        assertSame(LookupFilterFactory.getInstance().getLookupFilter(), chain.getLookupFilter());
        assertTrue(chain.getBlendFilter() instanceof MaxBlendFilter);
        assertEquals("Pinky Love", ((TextView) camera.findViewById(R.id.tv_filter_name)).getText().toString());

        // A capture after choosing the filter names its file with the filter's display name.
        camera.findViewById(R.id.btn_shot).performClick();
        assertTrue(camera.lastPhotoPath, camera.lastPhotoPath.endsWith("__aimera__Pinky Love.jpg"));
    }

    @Test
    public void aFocusTapShowsFocusingThenTheAutofocusResultThere() {
        View focus = camera.findViewById(R.id.v_focus);
        focus.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 120));
        // A down and up at the same point count as a focus tap, which asks the device to autofocus
        // and draws a white marker at x 120, y 200.
        focus.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 120));
        assertTrue(shadowDevice.hasRequestedAutoFocus());
        assertEquals(Color.WHITE, drawn(focus).getPixel(120, 200));

        shadowDevice.invokeAutoFocusCallback(false, device);
        // A failed autofocus redraws the marker in red, and a later success at a new tap point
        // draws it in green.
        assertEquals(Color.rgb(0xE0, 0x20, 0x20), drawn(focus).getPixel(120, 200));

        focus.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 60));
        focus.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 60));
        shadowDevice.invokeAutoFocusCallback(true, device);
        assertEquals(Color.rgb(0x33, 0xCC, 0x33), drawn(focus).getPixel(60, 200));
    }

    @Test
    public void aPinchZoomsTheCameraAndZoomViewShowsTheLevelWhileZooming() {
        View focus = camera.findViewById(R.id.v_focus);
        ZoomView zoom = (ZoomView) camera.findViewById(R.id.v_zoom);
        // Shifting 1 by the pointer index shift encodes pointer index 1, so the POINTER_DOWN and
        // POINTER_UP actions refer to the second finger.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;

        focus.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 40));
        focus.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | second, 40, 280));
        // After this move the two fingers are 0 and 300, so 300 pixels apart.
        focus.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 0, 300));
        // The fingers spread from 300 to 450 pixels apart: 1.5 times, five levels.
        focus.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, -75, 375));
        // Mode 10 is the zoom view's state while zooming, and the camera's zoom parameter follows
        // the shown level.
        assertEquals(10, zoom.getZoomMode());
        assertEquals(5, zoom.getZoomLevel());
        assertEquals(5, device.getParameters().getZoom());
        // Pinching in to 360 pixels apart, 1.2 times the start, lowers it to two levels.
        focus.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, -30, 330));
        assertEquals(2, zoom.getZoomLevel());
        assertEquals(2, device.getParameters().getZoom());

        focus.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | second, -75, 375));
        focus.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, -75));
        // Lifting both fingers moves the zoom view to mode 11 and requests no autofocus, so a
        // pinch is not treated as a tap.
        assertEquals(11, zoom.getZoomMode());
        assertFalse(shadowDevice.hasRequestedAutoFocus());
    }

    /**
     * Counts the pixels along the middle row that have any alpha, which is how the tests tell
     * whether guide lines were drawn.
     */
    private static int litPixelsAcrossTheMiddle(View view) {
        Bitmap bitmap = drawn(view);
        int lit = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            lit += Color.alpha(bitmap.getPixel(x, bitmap.getHeight() / 2)) > 0 ? 1 : 0;
        }
        return lit;
    }

    @Test
    public void theGridButtonTogglesTheGuidelines() {
        View guide = camera.findViewById(R.id.v_guide);
        assertEquals(0, litPixelsAcrossTheMiddle(guide));
        camera.findViewById(R.id.btn_grid).performClick();
        // At least two lit pixels means the vertical guide lines cross the middle row; a second
        // click hides them again.
        assertTrue(litPixelsAcrossTheMiddle(guide) >= 2);
        camera.findViewById(R.id.btn_grid).performClick();
        assertEquals(0, litPixelsAcrossTheMiddle(guide));
    }

    @Test
    public void aShutterPickedInTheGridIsShownOnTheShotButton() {
        GridView grid = (GridView) camera.findViewById(R.id.gv_shutter);
        camera.findViewById(R.id.btn_shutter).performClick();
        assertEquals(View.VISIBLE, grid.getVisibility());
        // Position 5 in the grid becomes the selected shutter and closes the grid.
        grid.performItemClick(null, 5, 0);

        assertEquals(5, CameraState.selectedShutter);
        assertEquals(View.GONE, grid.getVisibility());
        Bitmap shown = ((BitmapDrawable) camera.findViewById(R.id.btn_shot).getBackground()).getBitmap();
        // Comparing the first pixel with the decoded shutter_5 drawable shows that the shot button
        // now shows the chosen shutter.
        assertEquals(BitmapFactory.decodeResource(camera.getResources(), R.drawable.shutter_5).getPixel(0, 0),
                shown.getPixel(0, 0));
    }
}
