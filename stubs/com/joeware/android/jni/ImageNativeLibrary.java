package com.joeware.android.jni;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * Stand-in for the app's native image library (a JNI .so that no registry serves). The bitmap
 * members do their work in Java: one stored bitmap, rotated in place and handed back. The native
 * table that unhides the raw lookup files is not here: loadCandyFilters gives an empty table.
 */
public class ImageNativeLibrary {

    private Bitmap stored;

    /** The skip table of the hidden lookup files; this stand-in holds none. */
    public static int[] loadCandyFilters() {
        return new int[0];
    }

    /** Keeps a copy of the pixels, so the caller may recycle its bitmap. */
    public void storeBitmap(Bitmap bitmap) {
        stored = bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    public void rotate90() {
        rotate(90);
    }

    public void rotate180() {
        rotate(180);
    }

    public void rotate270() {
        rotate(270);
    }

    /** Hands back the stored bitmap and lets go of it. */
    public Bitmap getBitmap() {
        Bitmap result = stored;
        stored = null;
        return result;
    }

    private void rotate(int degrees) {
        if (stored == null) {
            return;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap rotated = Bitmap.createBitmap(stored, 0, 0, stored.getWidth(), stored.getHeight(), matrix, true);
        if (rotated != stored) {
            stored.recycle();
        }
        stored = rotated;
    }
}
