/*
 * Lets the camera preview obtain a SurfaceView, set its layering over other surfaces, and bind its
 * holder to the preview.
 */
package com.elvaren.aimera.ogles;

import android.content.Context;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

public interface PreviewSurface {

    SurfaceView createSurfaceView(Context context);

    void setOverlayOnTop(SurfaceView surfaceView);

    void setPreviewDisplay(SurfaceHolder holder) throws IOException;

}
