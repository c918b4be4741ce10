/*
 * Builds a SurfaceView for the camera preview and hands its holder to the CameraPreview it was
 * constructed with, keeping no other state.
 */
package com.elvaren.aimera.ogles;

import android.content.Context;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.elvaren.aimera.camera.preview.CameraPreview;

import java.io.IOException;

class PreviewSurfaceView implements PreviewSurface {

    private CameraPreview preview;

    public PreviewSurfaceView(CameraPreview preview) {
        this.preview = preview;
    }

    @Override
    public SurfaceView createSurfaceView(Context context) {
        SurfaceView surface = new SurfaceView(context);
        // Push-buffer type was required for camera preview on early platforms; later platforms set
        // it themselves and ignore this call.
        surface.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        surface.setKeepScreenOn(true);
        // The view draws nothing itself, so onDraw is skipped; its content comes from the camera.
        surface.setWillNotDraw(true);
        return surface;
    }

    @Override
    public void setOverlayOnTop(SurfaceView surfaceView) {
        // Puts this surface above an ordinary SurfaceView but still behind the window's own views.
        surfaceView.setZOrderMediaOverlay(true);
    }

    @Override
    public void setPreviewDisplay(SurfaceHolder holder) throws IOException {
        preview.setPreviewDisplay(holder);
    }

}
