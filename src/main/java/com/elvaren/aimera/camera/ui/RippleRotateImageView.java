/*
 * Image view made clickable when it is built; setOnClickRippleListener wraps the given
 * RippleClickListener in a plain click listener that hands it the tapped view, replacing any click
 * listener set before.
 */
package com.elvaren.aimera.camera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * Image button that reports a click to its RippleClickListener.
 */
public class RippleRotateImageView extends ImageView {

    public RippleRotateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public void setOnClickRippleListener(final RippleClickListener listener) {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onRippleClick(v);
            }
        });
    }
}
