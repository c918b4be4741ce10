package host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;

/**
 * Stand-in for the device's camera sensor, on Robolectric's camera (a shadow, so it lives with the
 * tests: Robolectric is not on the app's class path). addCameras registers a back camera turned 90
 * degrees and a front one turned 270; takePicture hands the JPEG callback a real JPEG of the
 * parameters' picture size, a frame wider than high as a sensor gives, red in its top left quarter, where Robolectric
 * hands an empty array. The start command and the tests register it with @Config(shadows = ...).
 * It reports zoom as a phone's back camera does (30 levels, 1x to 4x); setDisplayOrientation only
 * records the display's orientation, each camera's sensor orientation stays as added.
 */
@Implements(Camera.class)
public class StandInCamera extends ShadowCamera {

    /** The red quarter at the frame's top left, by which a test tells how a photo was turned. */
    public static final int MARKER = Color.RED;

    /**
     * The Camera this shadows. It is handed to the JPEG callback, as a device's camera would be.
     */
    @RealObject
    private Camera camera;
    private final Paint marker = new Paint();

    public static void addCameras() {
        // Back is id 0 and front is id 1. 90 and 270 are the sensors' orientations, which
        // setDisplayOrientation leaves alone.
        addCameraInfo(0, info(Camera.CameraInfo.CAMERA_FACING_BACK, 90));
        addCameraInfo(1, info(Camera.CameraInfo.CAMERA_FACING_FRONT, 270));
    }

    private static Camera.CameraInfo info(int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        info.canDisableShutterSound = true;
        return info;
    }

    @Implementation
    @Override
    protected Camera.Parameters getParameters() {
        Camera.Parameters parameters = super.getParameters();
        if (parameters.get("zoom-ratios") == null) {
            StringBuilder ratios = new StringBuilder("100");
            // This gives 31 ratios, 100 to 400 in steps of 10, one for each zoom index from 0 to
            // max-zoom 30. 400 means 4x.
            for (int ratio = 110; ratio <= 400; ratio += 10) {
                ratios.append(',').append(ratio);
            }
            parameters.set("zoom-supported", "true");
            parameters.set("max-zoom", 30);
            parameters.set("zoom-ratios", ratios.toString());
        }
        return parameters;
    }

    @Implementation
    @Override
    protected void setDisplayOrientation(int degrees) {
        // This writes ShadowCamera's private field by name and leaves the cameras' info untouched.
        // A rename of that field in Robolectric breaks this at run time.
        ReflectionHelpers.setField(ShadowCamera.class, this, "displayOrientation", degrees);
    }

    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        // A null JPEG callback keeps Robolectric's empty array from reaching the app. Shutter and
        // raw still go through the superclass.
        super.takePicture(shutter, raw, null);
        marker.setColor(MARKER);
        Camera.Size size = getParameters().getPictureSize();
        Bitmap frame = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
        frame.eraseColor(0xFF3A6EA5);
        // For a 640x480 picture size the red quarter spans 0,0 to 320,240 on a background that is
        // not red.
        new Canvas(frame).drawRect(0, 0, size.width / 2f, size.height / 2f, marker);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // JPEG is lossy, so decoded pixels are near MARKER, not always equal to it.
        frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
        if (jpeg != null) {
            jpeg.onPictureTaken(out.toByteArray(), camera);
        }
    }
}
