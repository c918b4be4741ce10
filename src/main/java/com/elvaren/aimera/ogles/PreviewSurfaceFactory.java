/*
 * Supplies the PreviewSurface implementation, which forwards its holder to the given
 * CameraPreview.
 */
package com.elvaren.aimera.ogles;

import com.elvaren.aimera.camera.preview.CameraPreview;

public final class PreviewSurfaceFactory {

    public static PreviewSurface create(CameraPreview preview) {
        return new PreviewSurfaceView(preview);
    }

}
