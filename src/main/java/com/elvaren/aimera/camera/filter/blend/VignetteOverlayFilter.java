package com.elvaren.aimera.camera.filter.blend;

import android.graphics.Bitmap;

import com.elvaren.aimera.camera.filter.PassThroughFilter;

/**
 * Stand-in for the GL renderer's vignette overlay filter. No shader: it keeps the overlay bitmap it
 * blends over the frame (null while the raw overlay files stay hidden).
 */
public class VignetteOverlayFilter extends PassThroughFilter {

    private final Bitmap bitmap;

    /**
     * The bitmap is kept as given and may be null; getBitmap then returns null, so chain readers
     * check it.
     */
    public VignetteOverlayFilter(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
