/*
 * Extends RelativeLayout into a pressable group that scales either itself or each child to 1.1
 * while pressed, depending on scaleTarget. It scales back to 1 on release, on cancel or when the
 * finger moves outside the bounds. A click listener stored here is called on UP inside the bounds.
 * onInterceptTouchEvent passes each event to onTouchEvent so the effect also runs when a child
 * takes the touch, unless setBlockInterceptEvent(true) is set. scaleTarget is read on each press
 * and each release, so changing it during a press makes the release reset a different target than
 * the one that was scaled.
 */
package com.elvaren.base.ui;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

public class ScaleRelativeLayout extends RelativeLayout {

    // scale
    private final float enlargedScale = 1.1f;
    private final float normalScale = 1f;
    // scale

    public enum ScaleTarget {
        CHILD, THIS
    }

    private final Rect bounds = new Rect();

    /**
     * CHILD unless changed through this public field or setScaleTarget; no XML attribute is read
     * for it.
     */
    public ScaleTarget scaleTarget = ScaleTarget.CHILD;
    private OnClickListener clickListener;
    private boolean buttonEnabled = true;
    private boolean blockInterceptEvent;

    public ScaleRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScaleRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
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
        // The pivot sits at the center so that scaling with THIS grows the layout around its
        // middle.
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
        // While disabled, events are consumed without scaling or a click.
        if (!isEnabled()) {
            return true;
        }

        if (!buttonEnabled) {
            return true;
        }

        boolean inside = bounds.contains((int) event.getX(), (int) event.getY());

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scaleUp();
                break;

            // click
            case MotionEvent.ACTION_UP:
                scaleDown();

                // A click needs the finger to lift inside the bounds; there is no long-press
                // handling.
                if (inside) {
                    if (clickListener != null) {
                        clickListener.onClick(this);
                    }
                }
                break;

            // cancel pressed state
            case MotionEvent.ACTION_MOVE:
                // Moving out only restores the scale, and moving back in does not scale up again.
                if (!inside) {
                    scaleDown();
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                scaleDown();
                break;
        }

        return true;
    }

    public void setScaleTarget(ScaleTarget scaleTarget) {
        this.scaleTarget = scaleTarget;
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        // relay listener
        this.clickListener = l;
    }

    private void scaleUp() {
        switch (scaleTarget) {
            case THIS:
                setScaleX(enlargedScale);
                setScaleY(enlargedScale);
                break;

            case CHILD:
                // Each child scales about its own pivot, not this layout's center.
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    child.setScaleX(enlargedScale);
                    child.setScaleY(enlargedScale);
                }
                break;

            default:
                break;
        }
    }

    private void scaleDown() {
        switch (scaleTarget) {
            case THIS:
                setScaleX(normalScale);
                setScaleY(normalScale);
                break;

            case CHILD:
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    child.setScaleX(normalScale);
                    child.setScaleY(normalScale);
                }
                break;

            default:
                break;
        }
    }

    public void setButtonEnabled(boolean enabled) {
        this.buttonEnabled = enabled;
    }
}
