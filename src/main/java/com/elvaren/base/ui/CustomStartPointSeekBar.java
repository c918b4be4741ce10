/*
 * A horizontal seek bar View whose value lies between minValue and maxValue (defaults -100 and
 * 100) and is stored as normalizedValue in 0..1. Touch events map the active pointer's x through
 * xToNormalized into setNormalizedValue. The listener gets the value on down, on tracked moves and
 * on up, plus start and stop callbacks. onDraw draws the full track, fills the stretch between the
 * x of value 0 and the thumb, then draws the thumb and optional text. Subclasses hook in by
 * overriding setNormalizedValue, setValueAndNotify and drawThumb, and by reading normalizedToX and
 * getNormalizedThumbValue.
 */
package com.elvaren.base.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.elvaren.base.R;
import com.elvaren.base.display.DisplayHelper;
import com.elvaren.base.util.AppTypefaces;

public class CustomStartPointSeekBar extends View {

    /**
     * Each callback value is in min..max space, not the normalized 0..1 one.
     */
    public interface SeekBarChangeListener {
        void onValueChanged(CustomStartPointSeekBar seekBar, double value);

        void onStartTrackingTouch(CustomStartPointSeekBar seekBar);

        void onStopTrackingTouch(CustomStartPointSeekBar seekBar);
    }

    private double minValue;
    private double maxValue;
    /**
     * Thumb position as a fraction of the track, with 0 at the left end. setNormalizedValue keeps
     * it at or above 0; touch input via xToNormalized and the check in setValueAndNotify keep it
     * at or below 1.
     */
    private double normalizedValue = 0d;
    private boolean notifyOnMove = true;
    /**
     * Set by setThumbString; once true, onDraw draws the text on every frame.
     */
    private boolean hasThumbString = false;

    private Drawable thumbDrawable;
    private Drawable thumbPressedDrawable;

    private float thumbDrawableWidth;
    private float thumbDrawableHeight;
    private float thumbHalfWidth;
    /**
     * Inset from each side where the track ends; the thumb center can reach it but not pass it.
     */
    private float horizontalPadding;
    private float thumbHalfHeight;

    private float touchX; // 처음 눌렀을 때 x 좌표
    private int touchSlop; // 트래킹으로 판단할 최소 이동 거리

    /**
     * Id of the pointer whose x drives the value. It is replaced on ACTION_DOWN, when another
     * finger goes down, and when the active one is lifted.
     */
    private int activePointerId = 255; // tracking id
    private int trackColor; //일반 트랙 배경 색상
    private int rangeColor; //선택된 트랙 색상

    private float lineHeight;

    /**
     * Shared by all instances; onDraw sets its color before each draw, so no color carries over
     * from another view.
     */
    private static final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected static final int defaultTrackColor = Color.parseColor("#dddddd");
    protected static final int defaultRangeColor = Color.parseColor("#77cdc9");
    private static final int pressedColor = Color.parseColor("#f7a8a8");
    private static final int secondaryTrackColor = Color.parseColor("#dddddd");
    private boolean roundedTrack = false;

    protected SeekBarChangeListener listener;

    private TextPaint textPaint;
    private String thumbString;
    private float thumbStringWidth;
    private Path textPath;

    /**
     * Height used when measured with AT_MOST, read from a dimen resource.
     */
    private int wrapHeight;

    // tracking 이 된 상태?
    private boolean tracking;

    // 터치중?
    private boolean thumbPressed;

    // Constructors

    public CustomStartPointSeekBar(Context context) {
        this(context, null);
    }

    public CustomStartPointSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomStartPointSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Reads the thumb drawables, range and colors from the StartPointSeekBar attributes.
        // Missing entries fall back to bundled drawables, -100..100, and the default colors.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.StartPointSeekBar, defStyle, 0);

        thumbDrawable = a.getDrawable(R.styleable.StartPointSeekBar_thumbDrawable);
        if (thumbDrawable == null)
            thumbDrawable = this.getResources().getDrawable(R.drawable.thumb_zoom);

        thumbPressedDrawable = a.getDrawable(R.styleable.StartPointSeekBar_thumbPressedDrawable);
        if (thumbPressedDrawable == null)
            thumbPressedDrawable = this.getResources().getDrawable(R.drawable.thumb_zoom_sel);

        minValue = a.getFloat(R.styleable.StartPointSeekBar_minValue, -100.f);
        maxValue = a.getFloat(R.styleable.StartPointSeekBar_maxValue, 100.f);

        trackColor = a.getColor(R.styleable.StartPointSeekBar_defaultBackgroundColor, defaultTrackColor);
        rangeColor = a.getColor(R.styleable.StartPointSeekBar_defaultBackgroundRangeColor, defaultRangeColor);

        a.recycle();

        thumbDrawableWidth = thumbDrawable.getIntrinsicWidth();
        thumbDrawableHeight = thumbDrawable.getIntrinsicHeight();

        thumbHalfWidth = 0.5f * thumbDrawableWidth;
        thumbHalfHeight = 0.5f * thumbDrawable.getIntrinsicHeight();
        lineHeight = DisplayHelper.getInstance(getContext()).convertDpToPx(1);
        // Half the thumb width lets the thumb center reach both track ends while the thumb stays
        // inside the view.
        horizontalPadding = thumbHalfWidth;

        // 키 입력이 가능한 상태 만들기?
        setFocusable(true);
        setFocusableInTouchMode(true);

        // 스크롤을 할때 충분히 눌렀는지?
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

        // Paint for the thumb string, 8 dp text.
        textPaint = new TextPaint();
        textPaint.setTextSize(DisplayHelper.getInstance(getContext()).convertDpToPx(8));
        textPaint.setTypeface(AppTypefaces.defaultTypeface);
        textPaint.setColor(Color.parseColor("#454545"));
        textPath = new Path();

        wrapHeight = (int) DisplayHelper.getInstance(getContext()).convertDimenToPx(R.dimen.start_point_seekbar_wrap_height);
    }

    public void setOnSeekBarChangeListener(SeekBarChangeListener seekBarChangeListener) {
        this.listener = seekBarChangeListener;
    }

    /**
     * set seekbar left, right padding
     * it is related with thumb paddings
     *
     * @param padding
     */
    public void setLRPadding(int padding) {
        // Changes the mapping used by xToNormalized and normalizedToX; nothing is invalidated or
        // resized here.
        horizontalPadding = padding;
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is 200 px when the parent leaves it unspecified, otherwise the given size.
        int width = 200;
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            width = MeasureSpec.getSize(widthMeasureSpec);
        }

        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }

        // For AT_MOST the height becomes wrapHeight whatever size was given; EXACTLY and
        // UNSPECIFIED keep the spec size.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            height = wrapHeight;
        }
        setMeasuredDimension(width, height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // If this SeekBar is disabled, don't allow dragging.
        if (!isEnabled()) {
            return false;
        }

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // The last pointer in the event becomes active; on a first touch that is the only
                // pointer.
                activePointerId = event.getPointerId(event.getPointerCount() - 1);

                //해당 포인터 터치 좌표 설정
                touchX = event.getX(event.findPointerIndex(activePointerId));

                // tracking 상태로 변경
                tracking = true;

                // 터치 되었고 이 상태를 설정한다.
                setPressed(true);
                invalidate();

                // 썸네일 터치 처리
                pressThumb();

                // 범위에 따른 값 업데이트 변경
                updateValueFromEvent(event);

                // 부모 터치 이벤트 막기
                disallowParentIntercept();

                // 콜백
                if (listener != null) {
                    // The listener gets the value at the touch point before the start callback, so
                    // a tap on the track jumps the thumb there.
                    listener.onValueChanged(this, normalizedToValue(normalizedValue));
                    listener.onStartTrackingTouch(this);
                }
                break;
            case MotionEvent.ACTION_UP:
                // Both branches end with the value taken from the up position and the thumb
                // released; only the first clears the pressed state.
                if (thumbPressed) {
                    updateValueFromEvent(event);
                    releaseThumb();
                    setPressed(false);
                } else {
                    // Touch up when we never crossed the touch slop threshold should trigger a click:
                    pressThumb();
                    updateValueFromEvent(event);
                    releaseThumb();
                }

                // Cleared here, so later moves without a new down change nothing.
                tracking = false;
                invalidate();

                if (listener != null) {
                    listener.onValueChanged(this, normalizedToValue(normalizedValue));
                    listener.onStopTrackingTouch(this);
                }

                break;
            case MotionEvent.ACTION_POINTER_DOWN: {
                // The new finger takes over: its x becomes the slop reference and it drives the
                // value from now on.
                int index = event.getActionIndex();

                //해당 포인터 터치 좌표 설정
                touchX = event.getX(index);

                activePointerId = event.getPointerId(index);
                invalidate();
            }
            break;
            case MotionEvent.ACTION_POINTER_UP:
                handlePointerUp(event);
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves count only between a down and an up. With the thumb pressed, every move
                // sets the value.
                if (tracking) {
                    if (thumbPressed) {
                        updateValueFromEvent(event);
                    } else {
                        // 스크롤을 하는데 눌린 위치랑 변화가 좀 있다면~
                        if (Math.abs(event.getX(event.findPointerIndex(activePointerId)) - touchX) > touchSlop) {
                            // The active pointer has moved more than touchSlop from touchX, so
                            // dragging starts and the parent can no longer take the gesture.
                            setPressed(true);
                            invalidate();
                            pressThumb();
                            updateValueFromEvent(event);
                            disallowParentIntercept();
                        }
                    }

                    // notifyOnMove starts true, so each tracked move reports the current value,
                    // changed or not.
                    if (notifyOnMove && listener != null) {
                        listener.onValueChanged(this, normalizedToValue(normalizedValue));
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // Cancel releases the thumb but keeps the current value and sends no final
                // onValueChanged.
                if (thumbPressed) {
                    releaseThumb();
                    setPressed(false);
                }

                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }

                invalidate();
                break;
        }
        // Every event is consumed while enabled, so the view keeps receiving the rest of the
        // gesture.
        return true;
    }

    private void handlePointerUp(MotionEvent ev) {
        // Index of the lifted pointer, taken from the action bits.
        final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK)
                >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;

        final int pointerId = ev.getPointerId(pointerIndex);
        if (pointerId == activePointerId) {
            // This was our active pointer going up. Choose a new
            // active pointer and adjust accordingly.
            // TODO: Make this decision more intelligent.
            int newPointerIndex = (pointerIndex == 0) ? 1 : 0;

            // Index 0 becomes active, or index 1 when index 0 was lifted, and its x the new
            // reference. For example, lifting the active pointer at index 2 hands over to index 0.
            touchX = ev.getX(newPointerIndex);
            activePointerId = ev.getPointerId(newPointerIndex);
        }
    }

    // 부모 터치 이벤트 막기
    private void disallowParentIntercept() {
        if (getParent() != null) {
            // Keeps scrolling parents from intercepting the rest of this gesture.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    private void updateValueFromEvent(MotionEvent event) {
        // Uses the active pointer rather than index 0, so only that finger moves the thumb; on
        // ACTION_UP the lifting pointer is still part of the event.
        int activePointerIndex = event.findPointerIndex(activePointerId);
        float x = event.getX(activePointerIndex);
        setNormalizedValue(xToNormalized(x));
    }

    private double xToNormalized(float screenCoord) {
        int width = getWidth();
        // If the padding on both sides fills the view, every x maps to 0.
        if (width <= horizontalPadding * 2) {
            // 뷰의 사이즈 보다 패딩 값이 크다면 0 으로 한다..
            return 0d;
        } else {
            // Example: width 300, padding 10. x 150 gives 140 / 280 = 0.5; x 5 gives a negative
            // result clamped to 0, and x 295 clamps to 1.
            double result = (screenCoord - horizontalPadding) / (width - horizontalPadding * 2);
            return Math.min(1d, Math.max(0d, result));
        }
    }

    /**
     * Converts a normalized value to a Number object in the value space between absolute minimum and maximum.
     */
    protected double normalizedToValue(double normalized) {
        // Example: min -100, max 100, so 0.75 gives -100 + 0.75 * 200 = 50.
        return minValue + normalized * (maxValue - minValue);
    }

    /**
     * Converts the given Number value to a normalized double.
     */
    protected double valueToNormalized(double value) {
        if (0.0d == maxValue - minValue) {
            // prevent division by zero, simply return 0.
            return 0d;
        }
        // Example: value 0 in -100..100 gives 100 / 200 = 0.5, the start point the range fill
        // grows from.
        return (value - minValue) / (maxValue - minValue);
    }

    /**
     * Sets the normalized value, not lower than 0.
     * The View will get invalidated when calling this method.
     *
     * @param value The new normalized value to set.
     */
    protected void setNormalizedValue(double value) {
        // Only the lower bound is applied here; touch input already arrives at most 1 from
        // xToNormalized.
        normalizedValue = Math.max(0d, value);

        invalidate();
    }

    /**
     * Set the selected value.
     *
     * @param value Selected value
     */
    public void setValue(double value) {
        setValueAndNotify(value, false);
    }

    public void setValueAndNotify(double value, boolean notify) {
        // Convert the value into a normalized value.
        double normalized = valueToNormalized(value);
        // Values outside min..max throw instead of being clamped. When min equals max, every value
        // maps to 0 and passes.
        if (normalized > 1d || normalized < 0d) {
            throw new IllegalArgumentException("Value should be in the middle of max and min value");
        }

        // Assigned directly rather than through setNormalizedValue, so overrides of that method do
        // not run; subclasses that follow the value override this method too.
        this.normalizedValue = normalized;

        invalidate();

        // The listener is called only when notify is true. setValue passes false.
        if (notify && listener != null) {
            listener.onValueChanged(this, normalizedToValue(normalizedValue));
        }
    }

    /**
     * Selects the pressed drawable in drawThumb and makes moves follow the pointer without the
     * slop check.
     */
    void pressThumb() {
        thumbPressed = true;
    }

    void releaseThumb() {
        thumbPressed = false;
    }

    /**
     * 정규화된 값을 화면 x 좌표로 변환
     */
    protected float normalizedToX(double normalizedValue) {
        // Inverse of xToNormalized. Example: 0.5 with width 300 and padding 10 gives 10 + 0.5 *
        // 280 = 150.
        return (float) (horizontalPadding + normalizedValue * (getWidth() - horizontalPadding * 2));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Full track from padding to width minus padding, lineHeight tall and centered vertically;
        // rebuilt each frame, so size and padding changes show at once.
        RectF trackRect = new RectF(horizontalPadding, (getHeight() - lineHeight) * 0.5f, getWidth() - horizontalPadding, (getHeight() + lineHeight) * 0.5f);
        trackPaint.setColor(trackColor);

        if (roundedTrack) {
            // Corner radius is 20 px on both axes.
            canvas.drawRoundRect(trackRect, 20, 20, trackPaint);
        } else {
            canvas.drawRect(trackRect, trackPaint);
        }

        //fill cross area
        if (normalizedToX(valueToNormalized(0)) < normalizedToX(normalizedValue)) {
            // Thumb right of value 0: the fill runs from 0's x to the thumb. For example, in
            // -100..100 with width 300 and padding 10, value 50 fills 150..220.
            trackRect.left = normalizedToX(valueToNormalized(0));
            trackRect.right = normalizedToX(normalizedValue);
        } else {
            // Thumb at or left of value 0: the ends swap, so value -50 fills 80..150.
            trackRect.right = normalizedToX(valueToNormalized(0));
            trackRect.left = normalizedToX(normalizedValue);
        }

        trackPaint.setColor(rangeColor);
        if (roundedTrack) {
            canvas.drawRoundRect(trackRect, 20, 20, trackPaint);
        } else {
            canvas.drawRect(trackRect, trackPaint);
        }

        final float leftThumbX = normalizedToX(normalizedValue);
        drawThumb(leftThumbX, canvas);

        if (hasThumbString) drawThumbText(leftThumbX, canvas);
    }


    protected void drawThumb(float screenCoord, Canvas canvas) {
        if (thumbDrawable != null) {
            // The pressed drawable is sized with the normal thumb's half width and height, so both
            // fill the same box centered on screenCoord and the view's vertical middle.
            Drawable thumb = thumbPressed ? thumbPressedDrawable : thumbDrawable;
            thumb.setBounds((int) (screenCoord - thumbHalfWidth),
                    (int) (getHeight() * .5f - thumbHalfHeight),
                    (int) (screenCoord + thumbHalfWidth),
                    (int) (getHeight() * .5f + thumbHalfHeight));
            thumb.draw(canvas);
        }
    }

    private void drawThumbText(float screenCoord, Canvas canvas) {
        if (textPath == null || textPaint == null) return;
        textPath.reset();
        // Text runs along a horizontal path centered on the thumb x, with its baseline at y equal
        // to the text size, near the top of the view. thumbStringWidth is the width measured in
        // setThumbString.
        textPath.moveTo(screenCoord - thumbStringWidth / 2, textPaint.getTextSize());
        textPath.lineTo(screenCoord + thumbStringWidth / 2, textPaint.getTextSize());
        canvas.drawTextOnPath(thumbString, textPath, 0, 0, textPaint);
    }

    /**
     * Recomputes the thumb sizes and the horizontal padding from the new drawable and resizes the
     * layout; thumbPressedDrawable is left unchanged.
     */
    public void setThumb(Drawable thumb) {
        this.thumbDrawable = thumb;
        thumbDrawableWidth = thumbDrawable.getIntrinsicWidth();
        thumbDrawableHeight = thumbDrawable.getIntrinsicHeight();
        thumbHalfWidth = 0.5f * thumbDrawableWidth;
        thumbHalfHeight = 0.5f * thumbDrawableHeight;

        horizontalPadding = thumbHalfWidth;

        updateLayoutHeight();
    }

    public void setLineHeight(int height) {
        // Thickness in pixels of both the track and the fill.
        this.lineHeight = height;
        this.invalidate();
    }

    public void setTrackRoundedRectUse(boolean roundedRectUse) {
        this.roundedTrack = roundedRectUse;
        this.invalidate();
    }

    public Drawable getThumb() {
        return thumbDrawable;
    }

    public int getProgress() {
        // The cast truncates toward zero, so 49.7 gives 49 and -49.7 gives -49.
        return (int) (normalizedToValue(normalizedValue));
    }

    protected double getNormalizedThumbValue() {
        return normalizedValue;
    }

    public int getMax() {
        // Sum of the absolute ends, for example 200 for the default -100..100.
        double absMax = Math.abs(maxValue);
        double absMin = Math.abs(minValue);
        return (int) (absMax + absMin);
    }


    /**
     * Height becomes thumb height plus text size so the text above the thumb fits; nothing happens
     * before layout params exist.
     */
    private void updateLayoutHeight() {
        // 기본 텍스트 높이 재조정
        if (textPaint != null) {
            ViewGroup.LayoutParams params = getLayoutParams();
            if (params == null) return;
            params.height = (int) (thumbDrawableHeight + textPaint.getTextSize());
            setLayoutParams(params);
        }
    }

    public void setThumbString(String thumbString) {
        if (textPaint != null) {
            // Turns on text drawing in onDraw and measures the width now, with the current text
            // paint.
            hasThumbString = true;
            this.thumbString = thumbString;

            thumbStringWidth = textPaint.measureText(this.thumbString);
        }
    }

    public void setThumbStringColor(int color) {
        textPaint.setColor(color);
    }

    public void setTrackColor(int color) {
        // Like the other color setters here, this is read in onDraw and shows the next time the
        // view is drawn.
        this.trackColor = color;
    }

    public void setRangeColor(int color) {
        this.rangeColor = color;
    }

    public void setTypeface(Typeface typeface) {
        textPaint.setTypeface(typeface);
    }

    public void setFontSize(int fontSize) {
        // Size is in pixels and affects both the text and the next height set by
        // updateLayoutHeight.
        textPaint.setTextSize(fontSize);
    }

}
