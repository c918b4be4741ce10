/*
 * Extends ImageView so that every image and background it receives is passed through
 * RoundedDrawable.wrap. The result is then configured with this view's corner radius, border
 * width, border colors, oval flag and scale type. The constructor reads these values from XML.
 * Each setter stores its value and calls updateContentRounding or updateBackgroundRounding, which
 * push the current settings onto the stored contentDrawable and backgroundDrawable through
 * applyRounding. For every scale type except MATRIX, the underlying ImageView is told FIT_XY while
 * the requested type goes to the drawable, so getScaleType reports the requested type. The
 * background gets the scale type, border colors and oval flag, but its radius and border width
 * stay zero unless roundBackground is set.
 */
package com.elvaren.base.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.elvaren.base.R;
import com.elvaren.aimera.camera.log.Logger;

public class RoundedImageView extends ImageView {

    /**
     * Indexed by the integer value of the android:scaleType attribute in the constructor, so the
     * order here decides the mapping: a value of 6 selects CENTER_CROP and a value of 0 selects
     * MATRIX.
     */
    private static final ScaleType[] scaleTypes = {
            ScaleType.MATRIX,
            ScaleType.FIT_XY,
            ScaleType.FIT_START,
            ScaleType.FIT_CENTER,
            ScaleType.FIT_END,
            ScaleType.CENTER,
            ScaleType.CENTER_CROP,
            ScaleType.CENTER_INSIDE
    };

    private int savedWidth = 0;
    private int savedHeight = 0;
    private int mode = 0;
    private boolean attached = false;
    private long lastEventTime = 0;
    private long lastDrawTime = 0;

    /**
     * Radius and border width are in pixels, read from dimension attributes; the constructor turns
     * missing or negative values into 0.
     */
    private int cornerRadius = 0;
    private int borderWidth = 0;
    private ColorStateList borderColors = ColorStateList.valueOf(Color.BLACK);
    private boolean oval = false;

    /**
     * The scale type as requested by callers, which can differ from the one held by ImageView; see
     * setScaleType.
     */
    private ScaleType scaleType;
    /**
     * When false, applyRounding gives the background a zero radius and a zero border width.
     */
    private boolean roundBackground = false;
    /**
     * Resource id of the current image. It is reset to 0 when an image is set as a drawable or
     * bitmap, or after a failed lookup. setImageResource compares against it to skip reloading the
     * same id.
     */
    private int imageResId;
    /**
     * The wrapped drawables are kept so that later setting changes can be applied to them again.
     */
    private Drawable contentDrawable;
    private Drawable backgroundDrawable;

    public RoundedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundedImageView, defStyleAttr, 0);

        // -1 means the attribute is absent, and the scale type is then ImageView's default,
        // FIT_CENTER.
        int index = a.getInt(R.styleable.RoundedImageView_android_scaleType, -1);
        if (index >= 0) {
            setScaleType(scaleTypes[index]);
        } else {
            setScaleType(ScaleType.FIT_CENTER);
        }

        // -1 is the fallback when the attribute is absent, and the checks below turn it into 0.
        cornerRadius = a.getDimensionPixelSize(R.styleable.RoundedImageView_corner_radius, -1);
        borderWidth = a.getDimensionPixelSize(R.styleable.RoundedImageView_border_width, -1);

        // prevent negative dimensions
        if (cornerRadius < 0) {
            cornerRadius = 0;
        }
        if (borderWidth < 0) {
            borderWidth = 0;
        }
        
        // A missing border color falls back to opaque black, the same as the field initializer.
        borderColors = a.getColorStateList(R.styleable.RoundedImageView_border_color);
        if (borderColors == null) {
            borderColors = ColorStateList.valueOf(Color.BLACK);
        }
        
        roundBackground = a.getBoolean(R.styleable.RoundedImageView_round_background, false);
        oval = a.getBoolean(R.styleable.RoundedImageView_is_oval, false);
        
        // Applies every setting once all attributes are read, because setScaleType above ran
        // before the radius, border and oval values were known.
        updateContentRounding();
        updateBackgroundRounding();
        
        a.recycle();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Forces a redraw whenever the drawable state changes, for example on press or focus.
        invalidate();
    }

    @Override
    public ScaleType getScaleType() {
        // Returns the requested type, not the FIT_XY that ImageView may be holding.
        return scaleType;
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        if (scaleType == null) {
            throw new NullPointerException();
        }

        // Setting the same type again does nothing: no rounding update and no redraw.
        if (this.scaleType != scaleType) {
            this.scaleType = scaleType;

            // the rounded drawable applies these scale types itself
            switch (scaleType) {
                case CENTER:
                case CENTER_CROP:
                case CENTER_INSIDE:
                case FIT_CENTER:
                case FIT_START:
                case FIT_END:
                case FIT_XY:
                    super.setScaleType(ScaleType.FIT_XY);
                    break;
                default:
                    // Only MATRIX reaches this branch, since every other ImageView.ScaleType is
                    // listed above, and it is passed through unchanged.
                    super.setScaleType(scaleType);
                    break;
            }

            updateContentRounding();
            updateBackgroundRounding();
            invalidate();
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // Clearing the id lets a later setImageResource with the previous id load it again instead
        // of being skipped.
        imageResId = 0;
        contentDrawable = RoundedDrawable.wrap(drawable);
        updateContentRounding();
        // Rounding is applied before ImageView receives the drawable, so the drawable is
        // configured by the time it is first drawn.
        super.setImageDrawable(contentDrawable);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        imageResId = 0;
        contentDrawable = RoundedDrawable.wrap(bm);
        updateContentRounding();
        super.setImageDrawable(contentDrawable);
    }

    @Override
    public void setImageResource(int resId) {
        // Setting the same id twice is a no-op. A failed load leaves imageResId at 0, so the same
        // id is tried again on the next call.
        if (imageResId != resId) {
            imageResId = resId;
            contentDrawable = resolveResourceDrawable();
            updateContentRounding();
            super.setImageDrawable(contentDrawable);
        }
    }

    /**
     * Loads imageResId from resources and wraps the result. It returns null without wrapping when
     * resources are unavailable, and wraps a null drawable when the id is 0 or the lookup throws.
     */
    private Drawable resolveResourceDrawable() {
        Resources res = getResources();
        if (res == null) {
            return null;
        }
        
        Drawable drawable = null;
        
        if (imageResId != 0) {
            try {
                drawable = res.getDrawable(imageResId);
            } catch (Exception e) {
                Logger.error("Unable to find resource: " + imageResId, e);
                // Don't try again.
                imageResId = 0;
            }
        }
        return RoundedDrawable.wrap(drawable);
    }

    @SuppressLint("Override")
    @Override
    public void setBackground(Drawable background) {
        // Routes through setBackgroundDrawable, so a background set by either method is wrapped
        // and rounded the same way.
        setBackgroundDrawable(background);
    }

    private void updateContentRounding() {
        applyRounding(contentDrawable, false);
    }

    private void updateBackgroundRounding() {
        applyRounding(backgroundDrawable, true);
    }

    /**
     * Applies the rounding settings to a rounded drawable, or to every layer of a layer drawable.
     * @param drawable : drawable to update
     * @param isBackground : whether the drawable is the view background
     */
    private void applyRounding(Drawable drawable, boolean isBackground) {
        if (drawable == null) {
            return;
        }

        // The background keeps a zero radius and zero border unless roundBackground is set, while
        // scale type, border colors and oval apply to both drawables.
        if (drawable instanceof RoundedDrawable) {
            ((RoundedDrawable) drawable)
                    .setScaleType(scaleType)
                    .setCornerRadius(isBackground && !roundBackground ? 0f : cornerRadius)
                    .setBorderWidth(isBackground && !roundBackground ? 0 : borderWidth)
                    .setBorderColors(borderColors)
                    .setOval(oval);

        } else if (drawable instanceof LayerDrawable) {
            LayerDrawable ld = ((LayerDrawable) drawable);
            int N = ld.getNumberOfLayers();

            // Each layer is handled recursively, so nested layer drawables are reached too; layers
            // that are neither kind are left as they are.
            for (int i = 0; i < N; i++) {
                applyRounding(ld.getDrawable(i), isBackground);
            }
        }
    }

    @Deprecated
    @Override
    public void setBackgroundDrawable(Drawable background) {
        // The wrapped background is stored so that setRoundBackground and the other setters can
        // reconfigure it later.
        backgroundDrawable = RoundedDrawable.wrap(background);
        updateBackgroundRounding();
        super.setBackgroundDrawable(backgroundDrawable);
    }

    public int getCornerRadius() {
        return cornerRadius;
    }

    public void setCornerRadius(int radius) {
        // An unchanged radius returns early without touching either drawable.
        if (this.cornerRadius == radius) {
            return;
        }
        this.cornerRadius = radius;
        updateContentRounding();
        updateBackgroundRounding();
    }

    public int getBorderWidth() {
        return borderWidth;
    }
    
    public void setBorderWidth(int width) {
        if (this.borderWidth == width) {
            return;
        }
        this.borderWidth = width;
        updateContentRounding();
        updateBackgroundRounding();
        invalidate();
    }

    public int getBorderColor() {
        // Reports only the default color of the state list; the per-state colors come from
        // getBorderColors.
        return borderColors.getDefaultColor();
    }

    public void setBorderColor(int color) {
        setBorderColors(ColorStateList.valueOf(color));
    }

    public ColorStateList getBorderColors() {
        return borderColors;
    }

    public void setBorderColors(ColorStateList colors) {
        if (borderColors.equals(colors)) {
            return;
        }

        // Null resets the border to black.
        borderColors = (colors != null) ? colors :
                ColorStateList.valueOf(Color.BLACK);
        updateContentRounding();
        updateBackgroundRounding();
        // A color change needs a redraw only while a border is visible, that is, when the width is
        // positive.
        if (borderWidth > 0) {
            invalidate();
        }
    }

    public void setOval(boolean oval) {
        // There is no equality check here, so every call reconfigures both drawables and redraws.
        this.oval = oval;
        updateContentRounding();
        updateBackgroundRounding();
        invalidate();
    }

    public void setRoundBackground(boolean roundBackground) {
        if (this.roundBackground == roundBackground) {
            return;
        }
        
        this.roundBackground = roundBackground;
        // Only the background depends on this flag, so the content drawable is left alone.
        updateBackgroundRounding();
        invalidate();
    }
}
