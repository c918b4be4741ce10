package com.elvaren.aimera.camera.preview;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.view.SurfaceHolder;

import com.elvaren.aimera.camera.util.CameraUtils;

import java.io.IOException;

/**
 * Wraps android.hardware.Camera: opens the back or front camera, streams its preview to a surface
 * or a texture, focuses, zooms and takes pictures.
 */
public class CameraPreview {

    private Camera camera;
    private final Camera.CameraInfo info = new Camera.CameraInfo();

    /** Opens the first camera facing the given way and turns its preview upright on the activity's display. */
    public void open(Activity activity, boolean front) {
        int facing = front ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        int cameraId = 0;
        // Counts down and overwrites, so the lowest matching id wins; with no match, camera 0 is
        // opened.
        for (int i = Camera.getNumberOfCameras() - 1; i >= 0; i--) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                cameraId = i;
            }
        }
        // The loop leaves info holding camera 0's data, so it is reloaded for the chosen id before
        // isFront reads it.
        Camera.getCameraInfo(cameraId, info);
        camera = Camera.open(cameraId);
        int degrees = CameraUtils.getRotationDegrees(activity);
        // E.g. display rotation 0: back camera at 90 gives 90, front at 270 gives (360-270)%360 =
        // 90; at rotation 90 both give 0.
        camera.setDisplayOrientation(isFront() ? (360 - (info.orientation + degrees) % 360) % 360
                : (info.orientation - degrees + 360) % 360);
    }

    public boolean isOpen() {
        return camera != null;
    }

    public boolean isFront() {
        return info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    /** Degrees clockwise that turn a picture of this camera upright. */
    public int getPictureRotation() {
        return info.orientation;
    }

    /**
     * Like the calls below, this needs open first; camera is null before open and after release.
     */
    public void setPreviewDisplay(SurfaceHolder holder) throws IOException {
        camera.setPreviewDisplay(holder);
    }

    public void setPreviewTexture(SurfaceTexture texture) throws IOException {
        camera.setPreviewTexture(texture);
    }

    public void startPreview() {
        camera.startPreview();
    }

    public void stopPreview() {
        camera.stopPreview();
    }

    public void release() {
        // A second call, or a call before open, does nothing.
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void autoFocus(Camera.AutoFocusCallback callback) {
        camera.autoFocus(callback);
    }

    public int getMaxZoom() {
        Camera.Parameters parameters = camera.getParameters();
        // 0 when zoom is unsupported, so callers can keep setZoom within 0 to getMaxZoom.
        return parameters.isZoomSupported() ? parameters.getMaxZoom() : 0;
    }

    public void setZoom(int zoom) {
        Camera.Parameters parameters = camera.getParameters();
        parameters.setZoom(zoom);
        camera.setParameters(parameters);
    }

    /** Takes a JPEG picture, with or without the shutter sound; the preview stops until startPreview. */
    public void takePicture(boolean shutterSound, Camera.PictureCallback jpegCallback) {
        // enableShutterSound exists from API 17; below it the shutter sound cannot be switched
        // here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            camera.enableShutterSound(shutterSound);
        }
        // Shutter and raw callbacks are null, so only the JPEG is delivered.
        camera.takePicture(null, null, jpegCallback);
    }
}
