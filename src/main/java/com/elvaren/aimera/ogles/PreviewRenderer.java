package com.elvaren.aimera.ogles;

import android.opengl.GLES20;

import com.elvaren.aimera.camera.View;
import com.elvaren.aimera.camera.filter.PassThroughFilter;
import com.elvaren.aimera.camera.preview.CameraPreview;

import java.io.IOException;

/**
 * STAND-IN for the GL renderer that drew the chosen filter over the camera preview, which is not
 * rebuilt. It takes the preview's frames on a texture through TextureFactory's FrameSource and
 * draws nothing; the preview shows through PreviewSurfaceView, whose display set after the
 * texture is the one a camera streams to.
 */
public class PreviewRenderer implements View.FrameSource.FrameListener {

    private View.FrameSource frameSource;
    /** The chosen filter's chain, which the real renderer would draw the frames through. */
    private PassThroughFilter filter;

    public void setFilter(PassThroughFilter filter) {
        this.filter = filter;
    }

    public PassThroughFilter getFilter() {
        return filter;
    }

    public void attachTo(CameraPreview preview) throws IOException {
        // The texture and frame source are made once; later calls only attach them to the given
        // preview.
        if (frameSource == null) {
            int[] textureNames = new int[1];
            // GL calls need a current GL context on the calling thread.
            GLES20.glGenTextures(1, textureNames, 0);
            frameSource = TextureFactory.create(textureNames[0]);
            // The listener is set before attaching, so frames from the first one on reach it.
            frameSource.setFrameListener(this);
        }
        frameSource.attachTo(preview);
    }

    @Override
    public void onFrameAvailable(View.FrameSource source) {
        // Takes in each frame as it arrives, even though nothing is drawn from it.
        source.updateTexture();
    }
}
