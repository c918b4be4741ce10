/*
 * Extends TextView into a button that scales only itself to pressedScale while pressed. It returns
 * to 1 on release, on cancel or when the finger moves outside its bounds. A click listener stored
 * here is called on UP inside the bounds. The pressed scale comes from scale_text_view_scale_dest,
 * or 1.1 when the direction is UP and 0.9 when it is DOWN. While the view is disabled or
 * setButtonEnabled(false) is in effect, touches are consumed with no effect.
 */
package com.elvaren.base.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import com.elvaren.base.R;

public class ScaleTextView extends TextView {

    // scale
    private final float enlargedScale = 1.1f;
    private final float normalScale = 1f;
    private final float shrunkScale = 0.9f;
    // scale

    private final Rect bounds = new Rect();
    /**
     * Set only from XML in the constructors; there is no setter.
     */
    private float pressedScale;

    // scale restored on release
    private float restScale = normalScale;

    private OnClickListener clickListener;
    private boolean buttonEnabled = true;

    public enum Direction {
        UP, DOWN
    }

    /**
     * Read only in the constructors, to choose the default pressed scale.
     */
    public Direction scaleDirection = Direction.UP;

    public ScaleTextView(Context context) {
        // With null attributes, obtainStyledAttributes returns the defaults, which give direction
        // UP and a pressed scale of 1.1.
        this(context, null);
    }

    public ScaleTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ScaleTextView);
        // 0, the default, is UP and 1 is DOWN; other values keep UP.
        int scaleDirectionPref = ta.getInt(R.styleable.ScaleTextView_scale_text_view_scale_direction, 0);
        if (scaleDirectionPref == 0) {
            scaleDirection = Direction.UP;
        } else if (scaleDirectionPref == 1) {
            scaleDirection = Direction.DOWN;
        }

        pressedScale = ta.getFloat(
                R.styleable.ScaleTextView_scale_text_view_scale_dest,
                scaleDirection == Direction.UP ? enlargedScale : shrunkScale);
        ta.recycle();
    }

    public ScaleTextView(Context context, AttributeSet attrs) {
        // Calls the two-argument TextView constructor directly instead of chaining to the
        // three-argument one, so the attribute parsing below repeats that constructor's and has to
        // stay in step with it.
        super(context, attrs);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ScaleTextView);
        int scaleDirectionPref = ta.getInt(R.styleable.ScaleTextView_scale_text_view_scale_direction, 0);
        if (scaleDirectionPref == 0) {
            scaleDirection = Direction.UP;
        } else if (scaleDirectionPref == 1) {
            scaleDirection = Direction.DOWN;
        }

        pressedScale = ta.getFloat(
                R.styleable.ScaleTextView_scale_text_view_scale_dest,
                scaleDirection == Direction.UP ? enlargedScale : shrunkScale);
        ta.recycle();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        bounds.set(0, 0, w, h);
        // The pivot sits at the center, and integer division gives 50 for a width of 101.
        setPivotX(w / 2);
        setPivotY(h / 2);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return true;
        }

        if (!buttonEnabled) {
            return true;
        }

        // Bounds test in local coordinates; the right and bottom edges count as outside.
        boolean inside = bounds.contains((int) event.getX(), (int) event.getY());

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scalePressed();
                break;

            // click
            case MotionEvent.ACTION_UP:
                scaleReleased();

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
                    scaleReleased();
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                scaleReleased();
                break;
        }

        return true;
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        // relay listener
        this.clickListener = l;
    }

    /**
     * Applies the pressed scale to this view.
     */
    private void scalePressed() {
        setScaleX(pressedScale);
        setScaleY(pressedScale);
    }

    private void scaleReleased() {
        // restScale is never reassigned, so a release always returns to a scale of 1.
        setScaleX(restScale);
        setScaleY(restScale);
    }

    public void setButtonEnabled(boolean enabled) {
        this.buttonEnabled = enabled;
    }
}
