package com.elvaren.aimera.camera.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Lets go of the bitmaps that views show, so that they can be freed once a screen or list is done
 * with them.
 */
public class BitmapRecycler {

    /** Releases the images of the view and, for a group, of every view below it. */
    public static void recycle(View view) {
        // Null is accepted, so a weak reference whose view is gone can be passed straight in.
        if (view == null) {
            return;
        }
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(null);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Recursion goes as deep as the view tree does.
                recycle(group.getChildAt(i));
            }
        }
    }

    /** Releases the images of the views still held, then forgets them all. */
    public static void recycle(List<WeakReference<View>> views) {
        if (views == null) {
            return;
        }
        for (WeakReference<View> ref : views) {
            // get() is null once the view has been collected, which the null check above skips.
            recycle(ref.get());
        }
        // The list is emptied even of entries whose view was already gone, so a second call does
        // nothing.
        views.clear();
    }
}
