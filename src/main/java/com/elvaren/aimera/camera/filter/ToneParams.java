package com.elvaren.aimera.camera.filter;

import android.graphics.PointF;

/**
 * Stand-in for the GL renderer's tone curve parameters: it keeps the four values that
 * LookupFilterFactory gives (centre, colour, start and end of the curve) so they can be read back.
 */
public class ToneParams {

    public final PointF center;
    public final float[] color;
    public final float start;
    public final float end;

    /**
     * center and color are kept by reference, not copied; final fields do not stop later changes
     * to them from showing here.
     */
    public ToneParams(PointF center, float[] color, float start, float end) {
        this.center = center;
        this.color = color;
        this.start = start;
        this.end = end;
    }
}
