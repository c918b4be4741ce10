/*
 * Extends ConstraintLayout into a pressable button that scales either itself or each child while a
 * finger is down, and it delivers its own click and long-click callbacks. Touches are seen in
 * onInterceptTouchEvent as well as onTouchEvent, so the press effect runs even when a child takes
 * the touch, unless setBlockInterceptEvent(true) turns that off. DOWN applies pressedScale and
 * posts message 9102 to longPressHandler with a 500 ms delay. UP and CANCEL restore releasedScale
 * and remove that message. When the message fires, the long-click listener runs and its result is
 * kept in longClicked. A synthetic CANCEL then ends the press, so the later UP yields no click
 * when the listener returned true.
 */
package com.elvaren.base.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.elvaren.base.R;
import com.elvaren.base.util.BaseHandler;

public class ScaleConstraintLayout extends ConstraintLayout {

    // scale
    private final float enlargedScale = 1.1f;
    private final float normalScale = 1f;
    private final float shrunkScale = 0.9f;
    // scale

    public enum ScaleTarget {
        CHILD, THIS
    }
    public enum Direction {
        UP, DOWN
    }

    /**
     * The view's own area in local coordinates, kept in step with its size by onSizeChanged; each
     * event is tested against it to decide inside or outside.
     */
    private final Rect bounds = new Rect();
    /**
     * Scale applied on press: scale_dest from XML, otherwise 1.1 for UP and 0.9 for DOWN.
     */
    private float pressedScale;

    // scale restored on release
    private float releasedScale = normalScale;

    /**
     * Public and mutable; it also stays CHILD when the XML value is neither 0 nor 1.
     */
    public ScaleTarget scaleTarget = ScaleTarget.CHILD;
    /**
     * Used in this class only to choose the default pressed scale in the constructor.
     */
    public Direction scaleDirection = Direction.UP;
    private View.OnClickListener clickListener;
    private View.OnLongClickListener longClickListener;
    /**
     * When false, touches are consumed with no scaling and no callbacks, the same as for a
     * disabled view.
     */
    private boolean buttonEnabled = true;
    private boolean blockInterceptEvent;
    // set when a long click was handled, so the UP that ends that press is no click
    private boolean longClicked;

    private BaseHandler longPressHandler;

    public ScaleConstraintLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScaleConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        longPressHandler = new BaseHandler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // 9102 is the long-press message posted on DOWN; a message with any other what
                // gets only the base handler's handling.
                if (msg.what == 9102) {
                    if (longClickListener != null) {
                        longClicked = longClickListener.onLongClick(ScaleConstraintLayout.this);
                    }
                    // Ends the press right after the long click, whether or not the listener
                    // handled it. This restores the scale and drops any pending message.
                    sendCancelEvent();
                }
            }
        };

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ScaleConstraintLayout);
        // 0 selects THIS and 1, the default, selects CHILD; any other value keeps the field's
        // CHILD.
        int scaleTypePref = ta.getInt(R.styleable.ScaleConstraintLayout_scale_type, 1);
        if (scaleTypePref == 0) {
            scaleTarget = ScaleTarget.THIS;
        } else if (scaleTypePref == 1) {
            scaleTarget = ScaleTarget.CHILD;
        }

        // 0, the default, is UP and 1 is DOWN; other values keep UP.
        int scaleDirectionPref = ta.getInt(R.styleable.ScaleConstraintLayout_scale_direction, 0);
        if (scaleDirectionPref == 0) {
            scaleDirection = Direction.UP;
        } else if (scaleDirectionPref == 1) {
            scaleDirection = Direction.DOWN;
        }

        pressedScale = ta.getFloat(
                R.styleable.ScaleConstraintLayout_scale_dest,
                scaleDirection == Direction.UP ? enlargedScale : shrunkScale);
        ta.recycle();
    }

    public void setBlockInterceptEvent(boolean blockInterceptEvent) {
        this.blockInterceptEvent = blockInterceptEvent;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        bounds.set(0, 0, w, h);
        // The pivot sits at the center so scaling grows or shrinks the view around its middle;
        // with integer division, a width of 101 gives a pivot of 50.
        setPivotX(w / 2);
        setPivotY(h / 2);
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!blockInterceptEvent) {
            // Feeds each event the layout sees to onTouchEvent, so the press scale and click logic
            // run even when a child consumes the touch. The return value of super still decides
            // interception, so children keep receiving their events.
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

        // Rect.contains excludes the right and bottom edges, so for a 100 by 40 view a touch at x
        // 100 counts as outside.
        boolean inside = bounds.contains((int) event.getX(), (int) event.getY());

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // start check long click
                longClicked = false;
                if (longPressHandler != null) {
                    // A DOWN can reach onTouchEvent twice, once from onInterceptTouchEvent and
                    // once when no child takes it, so only one long-press message is kept pending.
                    if (!longPressHandler.hasMessages(9102)) {
                        longPressHandler.sendEmptyMessageDelayed(9102, 500);
                    }
                }
                scalePressed();
                break;

            // click
            case MotionEvent.ACTION_UP:
                scaleReleased();

                // remove long click
                if (longPressHandler != null) {
                    longPressHandler.removeMessages(9102);
                }

                // A click fires only when the finger is lifted inside the bounds, and not after a
                // handled long click.
                if (inside && !longClicked) {
                    if (clickListener != null) {
                        clickListener.onClick(this);
                    }
                }
                break;

            // cancel pressed state
            case MotionEvent.ACTION_MOVE:
                // Leaving the bounds only restores the scale. Coming back inside does not press
                // again, and an UP outside gives no click.
                if (!inside) {
                    scaleReleased();
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                // Also reached from sendCancelEvent after a long click.
                scaleReleased();

                // remove long click
                if (longPressHandler != null) {
                    longPressHandler.removeMessages(9102);
                }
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

    /**
     * Applies the pressed scale to this view or to its children, depending on the scale target.
     */
    private void scalePressed() {
        switch (scaleTarget) {
            case THIS:
                setScaleX(pressedScale);
                setScaleY(pressedScale);
                break;

            case CHILD:
                // Each child scales about its own pivot, not this layout's center.
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    child.setScaleX(pressedScale);
                    child.setScaleY(pressedScale);
                }
                break;

            default:
                break;
        }
    }

    private void scaleReleased() {
        switch (scaleTarget) {
            case THIS:
                // releasedScale is never reassigned, so a release always returns to a scale of 1.
                setScaleX(releasedScale);
                setScaleY(releasedScale);
                break;

            case CHILD:
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    child.setScaleX(releasedScale);
                    child.setScaleY(releasedScale);
                }
                break;

            default:
                break;
        }
    }

    public void setButtonEnabled(boolean enabled) {
        this.buttonEnabled = enabled;
    }

    @Override
    public void setOnLongClickListener(@Nullable OnLongClickListener l) {
        this.longClickListener = l;
    }

    private void sendCancelEvent() {
        // dispatch a cancel event to reset the pressed state
        MotionEvent cancelEvent = MotionEvent.obtain(SystemClock.uptimeMillis(),
                SystemClock.uptimeMillis() + 100,
                MotionEvent.ACTION_CANCEL,
                0.0f,
                0.0f,
                0);
        dispatchTouchEvent(cancelEvent);
    }


    @Override
    protected void onDetachedFromWindow() {
        // clear handler message
        if (longPressHandler != null) {
            // Drops a pending long press so the listener never fires after the view leaves the
            // window.
            longPressHandler.removeMessages(9102);
        }
        super.onDetachedFromWindow();
    }
}
