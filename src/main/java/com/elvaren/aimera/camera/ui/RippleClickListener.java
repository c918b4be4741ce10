package com.elvaren.aimera.camera.ui;

import android.view.View;

/**
 * Click callback of the ripple buttons.
 */
public interface RippleClickListener {
    /**
     * The clicked view is passed, so one listener can serve several buttons.
     */
    void onRippleClick(View v);
}
