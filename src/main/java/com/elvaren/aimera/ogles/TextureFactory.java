/*
 * Creates the FrameSource that streams camera frames into a given GL texture name.
 */
package com.elvaren.aimera.ogles;

import com.elvaren.aimera.camera.View;

public class TextureFactory {

    public static View.FrameSource create(int textureName) {
        return new SurfaceTextureTarget(textureName);
    }
}
