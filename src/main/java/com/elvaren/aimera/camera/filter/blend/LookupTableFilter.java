package com.elvaren.aimera.camera.filter.blend;

import android.graphics.Bitmap;

import com.elvaren.aimera.camera.filter.PassThroughFilter;

/**
 * Stand-in for the GL renderer's colour lookup table filter. No shader: it keeps the table bitmap
 * (null while the raw lookup files stay hidden) and the name it is built with.
 */
public class LookupTableFilter extends PassThroughFilter {

    private final Bitmap bitmap;
    private final String name;

    /**
     * Neither argument is checked: a null bitmap or name is kept and returned as is, so readers of
     * getBitmap must allow for null.
     */
    public LookupTableFilter(Bitmap bitmap, String name) {
        this.bitmap = bitmap;
        this.name = name;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public String getName() {
        return name;
    }
}
