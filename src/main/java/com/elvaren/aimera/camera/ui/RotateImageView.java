package com.elvaren.aimera.camera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image button of the editor's bars; its clicks come from the layout's android:onClick.
 */
public class RotateImageView extends ImageView {

    /**
     * Only the inflation constructor; its clicks are wired in the layout.
     */
    public RotateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
