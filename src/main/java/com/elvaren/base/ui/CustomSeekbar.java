/*
 * Extends the start-point seek bar with its own thin-line drawing: one rectangle is filled from
 * the x of value 0 to the thumb, and one runs from the thumb to the right end, with its own thumb
 * drawable on top. Every path that changes size, thumb or value (onSizeChanged, setThumb,
 * setNormalizedValue, setValueAndNotify) ends in updateRects. So onDraw only paints the stored
 * rects, then any drawExtras output from a subclass, then the thumb. The thumb drawable stays null
 * until setThumb is called.
 */
package com.elvaren.base.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.elvaren.base.display.DisplayHelper;
import com.elvaren.aimera.camera.log.Logger;

public class CustomSeekbar extends CustomStartPointSeekBar {

    protected Paint rangePaint; // normalized value 부터 0 부분까지 영역 그린다.
    protected Paint backgroundPaint; // normalized value 부터 최대 값까지 영역을 그린다.
    protected Drawable thumbDrawable; // thumb 으로 사용할 drawable
    /**
     * Top and bottom of both rects are always set together from the view height and lineThickness;
     * only left and right change with the value.
     */
    protected RectF rangeRect, backgroundRect;
    protected float thumbHalfWidth; // thumb 반 너비
    /**
     * Right-end inset for backgroundRect; it is 0 until setThumb sets it to thumbHalfWidth.
     */
    protected float rightPadding;
    protected float lineThickness; // 라인 굵기

    public CustomSeekbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomSeekbar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Runs after the superclass constructor, so the paints and rects are null during it; the
        // null checks in the color setters below cover calls made in that window.
        initPaints();
    }

    protected void initPaints() {
        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setColor(defaultTrackColor);

        rangePaint = new Paint();
        rangePaint.setAntiAlias(true);
        rangePaint.setColor(defaultRangeColor);

        backgroundRect = new RectF();
        rangeRect = new RectF();
    }

    /**
     * Recolors only the part right of the thumb, not the View background; nothing is invalidated,
     * so the change shows on the next draw.
     */
    @Override
    public void setBackgroundColor(@ColorInt int color) {
        if (backgroundPaint != null) {
            backgroundPaint.setColor(color);
        }
    }

    public void setRangeColor(@ColorInt int color) {
        if (rangePaint != null) {
            rangePaint.setColor(color);
        }
    }

    /**
     * A null thumb is ignored. super.setThumb is not called, so the superclass keeps its own thumb
     * sizes and the padding that normalizedToX uses.
     */
    @Override
    public void setThumb(Drawable thumb) {
        if (thumb == null) return;

        this.thumbDrawable = thumb;
        thumbHalfWidth = 0.5f * thumbDrawable.getIntrinsicWidth();
        rightPadding = thumbHalfWidth;

        // lineThickness is set only here. Until setThumb runs it stays 0, so onSizeChanged gives
        // the rects zero height; the line is centered again here for a view already laid out.
        lineThickness = DisplayHelper.getInstance(getContext()).convertDpToPx(1);
        rangeRect.top = backgroundRect.top = (getHeight() - lineThickness) * .5f;
        rangeRect.bottom = backgroundRect.bottom = (getHeight() + lineThickness) * .5f;

        // 레이아웃 높이 재조정
        updateLayoutHeight();

        // 라인 갱신
        updateRects();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Recenter the line vertically for the new height and recompute the horizontal extents for
        // the new width.
        rangeRect.top = backgroundRect.top = (getHeight() - lineThickness) * .5f;
        rangeRect.bottom = backgroundRect.bottom = (getHeight() + lineThickness) * .5f;
        updateRects();
    }

    @Override
    protected void setNormalizedValue(double value) {
        super.setNormalizedValue(value);

        // The superclass stores the value and invalidates; the rects must follow, because onDraw
        // here reads only them.
        updateRects();
    }

    @Override
    public void setValueAndNotify(double value, boolean notify) {
        // The superclass assigns the value directly instead of calling setNormalizedValue, so the
        // rects are refreshed here as well.
        super.setValueAndNotify(value, notify);

        // 사각형 갱신
        updateRects();
    }

    public void setFontSize(float size) {
        // The text size is added to the thumb height by updateLayoutHeight, but the layout is not
        // resized until that is called.
        if (rangePaint != null) rangePaint.setTextSize(size);
    }

    /**
     * 레이아웃 높이 갱신
     */
    public void updateLayoutHeight() {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null && thumbDrawable != null) {
            // For example, a 40 px thumb with a 12 px text size gives a 52 px tall view.
            params.height = (int) (thumbDrawable.getIntrinsicHeight() + rangePaint.getTextSize());
            setLayoutParams(params);
        }
    }

    /**
     * 선,사각 업데이트
     */
    public void updateRects() {
        // Example: range -100..100, width 300, superclass padding 10. Value 0 maps to x 150, and a
        // thumb at 50 sits at x 220, giving rangeRect 150..220 and backgroundRect 220..(300 -
        // rightPadding).
        float thumbCenterX = normalizedToX(getNormalizedThumbValue());

        if (backgroundRect != null) {
            backgroundRect.left = thumbCenterX;
            backgroundRect.right = getWidth() - rightPadding;

            // 길이가 마이너스 값일 때
            if (backgroundRect.right - backgroundRect.left < 0) {
                // If the thumb lies past the right end, the rect collapses to zero width at its
                // right edge instead of running backwards.
                backgroundRect.left = backgroundRect.right;
            }
        }
        if (rangeRect != null) {
            rangeRect.left = normalizedToX(valueToNormalized(0));
            rangeRect.right = thumbCenterX;

            // 길이가 마이너스 값일 때
            if (rangeRect.right - rangeRect.left < 0) {
                // When the thumb is left of value 0 (for example value -50 at x 80 against 150),
                // the rect collapses to zero width at x 80, so only values above 0 show the range
                // color.
                rangeRect.left = rangeRect.right;
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // super.onDraw is not called, so the superclass track, fill and thumb text are not drawn
        // here; any exception while drawing is logged and dropped.
        try {
            canvas.drawRect(backgroundRect, backgroundPaint);
            canvas.drawRect(rangeRect, rangePaint);

            // Hook for subclasses, drawn over the lines and under the thumb.
            drawExtras(canvas);
            drawThumb(normalizedToX(getNormalizedThumbValue()), canvas);
        } catch (Exception e) {
            Logger.error("HJ", "Exception e : " + e.toString());
            e.printStackTrace();
        }
    }

    @Override
    public Drawable getThumb() {
        return thumbDrawable;
    }

    protected void drawThumb(float screenCoord, Canvas canvas) {
        // The thumb is centered horizontally on screenCoord at its intrinsic size and anchored to
        // the top of the view rather than to the line.
        thumbDrawable.setBounds((int) (screenCoord - thumbHalfWidth),
                0,
                (int) (screenCoord + thumbDrawable.getIntrinsicWidth() - thumbHalfWidth),
                thumbDrawable.getIntrinsicHeight());
        thumbDrawable.draw(canvas);
    }

    /**
     * Tints the thumb and the range part with one color and redraws.
     */
    public void setUpdateColor(int color) {
        if (thumbDrawable != null) thumbDrawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        if (rangeRect != null) rangePaint.setColor(color);
        invalidate();
    }

    public void setThumbColorFilter(int color) {
        if (thumbDrawable != null) thumbDrawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        invalidate();
    }

    protected void drawExtras(Canvas canvas) {
    }
}
