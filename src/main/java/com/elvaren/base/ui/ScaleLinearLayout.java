/*
 * Extends LinearLayout into a pressable group that enlarges each child to 1.1 while a finger is
 * down. It returns the children to 1 on release, on cancel or when the finger moves outside its
 * bounds. A click listener stored here is called on UP inside the bounds, and there is no
 * long-press handling. onInterceptTouchEvent passes each event to onTouchEvent so the effect also
 * runs when a child takes the touch, unless setBlockInterceptEvent(true) is set. While the view is
 * disabled or setButtonEnabled(false) is in effect, touches are consumed with no effect.
 */
package com.elvaren.base.ui;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

public class ScaleLinearLayout extends LinearLayout {

    // scale
    private final float enlargedScale = 1.1f;
    private final float normalScale = 1f;
    // scale

    private final Rect bounds = new Rect();
    private OnClickListener clickListener;
    private boolean buttonEnabled = true;
    private boolean blockInterceptEvent;

    public ScaleLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScaleLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setBlockInterceptEvent(boolean blockInterceptEvent) {
        this.blockInterceptEvent = blockInterceptEvent;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Bounds in local coordinates for the inside test; the right and bottom edges count as
        // outside.
        bounds.set(0, 0, w, h);
        // The pivot sits at the center, and integer division gives 50 for a width of 101.
        setPivotX(w / 2);
        setPivotY(h / 2);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!blockInterceptEvent) {
            // Lets the press effect run for touches a child consumes, while interception itself is
            // still decided by super.
            onTouchEvent(event);
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return true;
        }

        if (!buttonEnabled) {
            return true;
        }

        boolean inside = bounds.contains((int) event.getX(), (int) event.getY());

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scaleChildrenUp();
                break;

            // click
            case MotionEvent.ACTION_UP:
                scaleChildrenDown();

                // A click needs the finger to lift inside the bounds.
                if (inside) {
                    if (clickListener != null) {
                        clickListener.onClick(this);
                    }
                }
                break;

            // cancel pressed state
            case MotionEvent.ACTION_MOVE:
                // Moving out only restores the children; moving back in does not enlarge them
                // again.
                if (!inside) {
                    scaleChildrenDown();
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                scaleChildrenDown();
                break;
        }

        return true;
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        // relay listener
        this.clickListener = l;
    }

    private void scaleChildrenUp() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Children scale about their own pivots, not this layout's center.
            child.setScaleX(enlargedScale);
            child.setScaleY(enlargedScale);
        }
    }

    private void scaleChildrenDown() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setScaleX(normalScale);
            child.setScaleY(normalScale);
        }
    }

    public void setButtonEnabled(boolean enabled) {
        this.buttonEnabled = enabled;
    }
}
