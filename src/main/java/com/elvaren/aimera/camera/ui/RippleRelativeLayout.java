package com.elvaren.aimera.camera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Relative layout that holds a tappable icon, such as the album's icon ad.
 */
public class RippleRelativeLayout extends RelativeLayout {

    /**
     * Only the inflation constructor, so it is built from layouts, not from code.
     */
    public RippleRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
