/*
 * Streams camera frames into an OpenGL texture through a SurfaceTexture and notifies one
 * registered listener as each frame arrives. A caller attaches it to a CameraPreview, then, on the
 * thread holding the texture's GL context, calls updateTexture to latch the newest frame and
 * getTransformMatrix to map its texture coordinates.
 */
package com.elvaren.aimera.ogles;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;

import com.elvaren.aimera.camera.View;
import com.elvaren.aimera.camera.preview.CameraPreview;

import java.io.IOException;

/**
 * An implementation of FrameSource using the SurfaceTexture class.
 */
final class SurfaceTextureTarget implements SurfaceTexture.OnFrameAvailableListener,
        View.FrameSource {

    private SurfaceTexture texture;

    private View.FrameSource.FrameListener frameListener;

    public SurfaceTextureTarget(int textureName) {
        // The texture name must already exist in the current GL context; the SurfaceTexture writes
        // frames into it.
        texture = new SurfaceTexture(textureName);
        texture.setOnFrameAvailableListener(this);
    }

    @Override
    public void setFrameListener(View.FrameSource.FrameListener frameListener) {
        this.frameListener = frameListener;
    }

    @Override
    public void attachTo(CameraPreview preview) throws IOException {
        preview.setPreviewTexture(texture);
    }

    @Override
    public void updateTexture() {
        texture.updateTexImage();
    }

    @Override
    public void getTransformMatrix(float[] matrix) {
        texture.getTransformMatrix(matrix);
    }

    @Override
    public int getTextureTarget() {
        // Camera frames are external images, so shaders must sample this texture through
        // samplerExternalOES rather than a plain 2D sampler.
        return GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // Frames that arrive before setFrameListener is called are not reported to anyone.
        if (frameListener != null) {
            frameListener.onFrameAvailable(this);
        }
    }

}
