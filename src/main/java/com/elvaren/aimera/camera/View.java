package com.elvaren.aimera.camera;

import com.elvaren.aimera.camera.preview.CameraPreview;

import java.io.IOException;

/**
 * The camera preview's view side: FrameSource is where the camera's frames arrive.
 */
public interface View {

    /**
     * A texture that a CameraPreview streams its frames into.
     */
    interface FrameSource {

        /**
         * Called with the source whose frame has arrived, so one listener can serve more than one
         * source.
         */
        interface FrameListener {
            void onFrameAvailable(FrameSource source);
        }

        void setFrameListener(FrameListener frameListener);

        /**
         * Failing to attach throws instead of leaving the texture half bound.
         */
        void attachTo(CameraPreview preview) throws IOException;

        void updateTexture();

        void getTransformMatrix(float[] matrix);

        int getTextureTarget();
    }
}
