/*
 * Render target that starts and stops and reports size and rotation.
 */
package com.elvaren.aimera.ogles;

public interface RenderSurface {

    void start();

    void stop();

    int getWidth();

    int getHeight();

    int getRotation();

}
