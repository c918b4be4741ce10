/*
 * Extends ImageView into a button that scales itself to targetScale while pressed and back to
 * defaultScale on release, and it calls its own click and long-click listeners. A long press is
 * timed with an RxJava Completable.timer on the Android main thread. The timer starts on DOWN only
 * when a long-click listener is set, and it is held in pressSubscription. UP, CANCEL, a move
 * outside the bounds and detaching from the window each dispose the timer if it is still pending.
 * If the timer fires first, the scale is reset before the listener runs, and the listener's result
 * in longClicked suppresses the click on the next UP.
 */
package com.elvaren.base.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.elvaren.base.R;

import java.util.concurrent.TimeUnit;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;

public class ScaleImageView extends ImageView {

    // scale
    private final float enlargedScale = 1.1f;
    private final float normalScale = 1f;
    private final float shrunkScale = 0.9f;
    // scale

    private final Rect bounds = new Rect();

    /**
     * Scale while pressed: scale_dest from XML, otherwise 1.1 for UP and 0.9 for DOWN;
     * setTargetScale replaces it.
     */
    private float targetScale;

    // scale restored on release
    private float defaultScale = normalScale;

    private View.OnClickListener clickListener;
    private View.OnLongClickListener longClickListener;
    private boolean buttonEnabled = true;

    /**
     * The pending long-press timer from the last DOWN; it is public, so code outside this class
     * can inspect or dispose it.
     */
    public Disposable pressSubscription;
    // set when a long click was handled, so the UP that ends that press is no click
    private boolean longClicked;

    public enum Direction {
        UP, DOWN
    }

    /**
     * Read only in the constructor, to choose the default pressed scale.
     */
    public Direction scaleDirection = Direction.UP;

    public ScaleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScaleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ScaleImageView);
        // 0, the default, is UP and 1 is DOWN; other values keep UP.
        int scaleDirectionPref = ta.getInt(R.styleable.ScaleImageView_scale_image_view_scale_direction, 0);
        if (scaleDirectionPref == 0) {
            scaleDirection = Direction.UP;
        } else if (scaleDirectionPref == 1) {
            scaleDirection = Direction.DOWN;
        }

        targetScale = ta.getFloat(
                R.styleable.ScaleImageView_scale_image_view_scale_dest,
                scaleDirection == Direction.UP ? enlargedScale : shrunkScale);
        ta.recycle();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        bounds.set(0, 0, w, h);
        // The pivot sits at the center so the press scale grows or shrinks the image around its
        // middle.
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

        // Local bounds test in which the right and bottom edges count as outside.
        boolean inside = bounds.contains((int) event.getX(), (int) event.getY());

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                applyTargetScale();
                longClicked = false;

                // Without a listener no timer starts, so longClicked stays false and UP inside the
                // bounds always clicks.
                if (longClickListener != null) {

                    // long click fires after 600 ms
                    pressSubscription = Completable.timer(600, TimeUnit.MILLISECONDS,
                            AndroidSchedulers.mainThread())
                            .subscribe(new Action() {
                                @Override
                                public void run() throws Exception {
                                    // Restores the scale as soon as the long press is recognised,
                                    // before the listener runs. The touch stays active, so the
                                    // matching UP still arrives.
                                    resetScale();
                                    longClicked = longClickListener.onLongClick(ScaleImageView.this);
                                }
                            });
                }
                break;

            // click
            case MotionEvent.ACTION_UP:
                // Disposing here stops a long press from firing after the finger is lifted.
                if (pressSubscription != null && !pressSubscription.isDisposed()) {
                    pressSubscription.dispose();
                }

                resetScale();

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
                // Leaving the bounds cancels both the long press and the pressed scale, and coming
                // back inside does not restart them.
                if (!inside) {

                    if (pressSubscription != null && !pressSubscription.isDisposed()) {
                        pressSubscription.dispose();
                    }

                    resetScale();
                }
                break;

            case MotionEvent.ACTION_CANCEL:

                if (pressSubscription != null && !pressSubscription.isDisposed()) {
                    pressSubscription.dispose();
                }

                resetScale();
                break;
        }

        return true;
    }

    public void setDefaultScale(float defaultScale) {
        // Applies from the next release onward.
        this.defaultScale = defaultScale;
    }

    public void setTargetScale(float targetScale) {
        // Applies from the next DOWN onward.
        this.targetScale = targetScale;
    }



    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        this.clickListener = l;
    }

    @Override
    public void setOnLongClickListener(@Nullable OnLongClickListener l) {
        this.longClickListener = l;
    }

    private void applyTargetScale() {
        setScaleX(targetScale);
        setScaleY(targetScale);
    }

    private void resetScale() {
        setScaleX(defaultScale);
        setScaleY(defaultScale);
    }

    public void setButtonEnabled(boolean enabled) {
        this.buttonEnabled = enabled;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops a pending long press, so it never runs on a detached view.
        if (pressSubscription != null && !pressSubscription.isDisposed()) {
            pressSubscription.dispose();
        }
        super.onDetachedFromWindow();
    }
}
