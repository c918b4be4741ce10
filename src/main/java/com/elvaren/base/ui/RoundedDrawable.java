/*
 * Builds a shader over the bitmap once, and recomputes its placement matrix whenever the bounds,
 * scale type or border width change. updateShaderMatrix fills the shared rectangles borderRect and
 * drawableRect, which draw then uses: the bitmap is painted through the shader into drawableRect
 * as an oval or rounded rectangle, and the border is stroked along borderRect. Setters that change
 * only colour, radius or shape just invalidate. Setters called before the drawable has bounds
 * compute against an empty rectangle, and the first onBoundsChange recomputes everything.
 */
package com.elvaren.base.ui;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.widget.ImageView.ScaleType;

/**
 * Draws a bitmap inside rounded corners or an oval, placed by the view's scale type, with an
 * optional border in a state-dependent colour. RoundedImageView wraps its drawables in it.
 */
public class RoundedDrawable extends Drawable {

    /**
     * Kept for the intrinsic size; drawing reads it only through the shader.
     */
    private final Bitmap bitmap;
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * With CLAMP, any area outside the placed bitmap repeats its edge pixels instead of staying
     * empty.
     */
    private final BitmapShader shader;
    private final Matrix shaderMatrix = new Matrix();
    private final RectF bitmapRect;
    /**
     * Last bounds given by the framework, the input to every matrix update.
     */
    private final RectF bounds = new RectF();
    /**
     * Centre line of the border stroke, which is also the area the placed bitmap covers.
     */
    private final RectF borderRect = new RectF();
    /**
     * Area filled with the bitmap, half a border width inside borderRect, so the stroke's inner
     * edge meets the image.
     */
    private final RectF drawableRect = new RectF();

    private float cornerRadius;
    private int borderWidth;
    private ColorStateList borderColors = ColorStateList.valueOf(Color.BLACK);
    private boolean oval;
    private ScaleType scaleType = ScaleType.FIT_CENTER;

    public RoundedDrawable(Bitmap bitmap) {
        this.bitmap = bitmap;
        bitmapRect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        bitmapPaint.setShader(shader);
        // A stroke is centred on its path, so half the border width falls on each side of
        // borderRect.
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    /** A bitmap in a RoundedDrawable; null stays null. */
    public static RoundedDrawable wrap(Bitmap bitmap) {
        return bitmap == null ? null : new RoundedDrawable(bitmap);
    }

    /**
     * A drawable drawn into a RoundedDrawable; a layer drawable keeps its layers, each wrapped.
     * Null and RoundedDrawables come back as they are.
     */
    public static Drawable wrap(Drawable drawable) {
        if (drawable == null || drawable instanceof RoundedDrawable) {
            return drawable;
        }
        if (drawable instanceof LayerDrawable) {
            LayerDrawable ld = (LayerDrawable) drawable;
            for (int i = 0; i < ld.getNumberOfLayers(); i++) {
                // Nested layer drawables are wrapped the same way by the recursive call.
                ld.setDrawable(i, wrap(ld.getDrawable(i)));
            }
            return ld;
        }
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return new RoundedDrawable(((BitmapDrawable) drawable).getBitmap());
        }
        // Drawables without a size of their own (a plain colour) are drawn at 1x1 and stretched.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(drawable.getIntrinsicWidth(), 1),
                Math.max(drawable.getIntrinsicHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return new RoundedDrawable(bitmap);
    }

    public RoundedDrawable setScaleType(ScaleType scaleType) {
        this.scaleType = scaleType == null ? ScaleType.FIT_CENTER : scaleType;
        updateShaderMatrix();
        return this;
    }

    public RoundedDrawable setCornerRadius(float radius) {
        cornerRadius = radius;
        // The radius does not affect the matrix, so only a redraw is needed.
        invalidateSelf();
        return this;
    }

    public RoundedDrawable setBorderWidth(int width) {
        borderWidth = width;
        borderPaint.setStrokeWidth(width);
        // The width changes the insets, so the placement is recomputed.
        updateShaderMatrix();
        return this;
    }

    public RoundedDrawable setBorderColors(ColorStateList colors) {
        borderColors = colors == null ? ColorStateList.valueOf(Color.BLACK) : colors;
        // Takes the colour for the current state now; onStateChange only handles later state
        // changes.
        borderPaint.setColor(borderColors.getColorForState(getState(), borderColors.getDefaultColor()));
        invalidateSelf();
        return this;
    }

    public RoundedDrawable setOval(boolean oval) {
        this.oval = oval;
        invalidateSelf();
        return this;
    }

    @Override
    protected void onBoundsChange(Rect newBounds) {
        super.onBoundsChange(newBounds);
        bounds.set(newBounds);
        updateShaderMatrix();
    }

    /**
     * Places the bitmap in the bounds as the scale type says. The border runs on borderRect, half
     * its width inside the area the bitmap covers, and the bitmap fills what is inside it.
     */
    private void updateShaderMatrix() {
        // Example: bounds 0,0,100,100 with borderWidth 4 give half 2, borderRect 2,2,98,98 and
        // drawableRect 4,4,96,96.
        float half = borderWidth / 2f;
        borderRect.set(bounds);
        borderRect.inset(half, half);
        shaderMatrix.reset();
        if (scaleType == ScaleType.CENTER || scaleType == ScaleType.CENTER_CROP
                || scaleType == ScaleType.CENTER_INSIDE) {
            // Scale 1 is kept for CENTER: the bitmap is shown at its own size, centred.
            float scale = 1f;
            float sx = borderRect.width() / bitmapRect.width();
            float sy = borderRect.height() / bitmapRect.height();
            if (scaleType == ScaleType.CENTER_CROP) {
                // Example: a 200x100 bitmap in a 96x96 borderRect gives sx 0.48 and sy 0.96, so
                // scale is 0.96; the 192-wide image is centred and its sides are cut off.
                scale = Math.max(sx, sy);
            } else if (scaleType == ScaleType.CENTER_INSIDE) {
                // CENTER_INSIDE can shrink the bitmap but never enlarges it.
                scale = Math.min(1f, Math.min(sx, sy));
            }
            shaderMatrix.setScale(scale, scale);
            shaderMatrix.postTranslate(borderRect.centerX() - bitmapRect.width() * scale / 2f,
                    borderRect.centerY() - bitmapRect.height() * scale / 2f);
            if (scaleType == ScaleType.CENTER_INSIDE) {
                // Shrinks borderRect to where the bitmap landed, so the border hugs the image;
                // CENTER and CENTER_CROP keep the full rectangle.
                shaderMatrix.mapRect(borderRect, bitmapRect);
            }
        } else {
            // FILL is used for FIT_XY and for any scale type not named here.
            Matrix.ScaleToFit fit = Matrix.ScaleToFit.FILL;
            if (scaleType == ScaleType.FIT_START) {
                fit = Matrix.ScaleToFit.START;
            } else if (scaleType == ScaleType.FIT_CENTER) {
                fit = Matrix.ScaleToFit.CENTER;
            } else if (scaleType == ScaleType.FIT_END) {
                fit = Matrix.ScaleToFit.END;
            }
            shaderMatrix.setRectToRect(bitmapRect, borderRect, fit);
            // The border and fill then follow the fitted image rather than the whole bounds.
            shaderMatrix.mapRect(borderRect, bitmapRect);
        }
        drawableRect.set(borderRect);
        drawableRect.inset(half, half);
        // Moves the shader's pixels to the computed placement; the paint drawing them is
        // unchanged.
        shader.setLocalMatrix(shaderMatrix);
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        if (oval) {
            canvas.drawOval(drawableRect, bitmapPaint);
            if (borderWidth > 0) {
                canvas.drawOval(borderRect, borderPaint);
            }
        } else {
            canvas.drawRoundRect(drawableRect, cornerRadius, cornerRadius, bitmapPaint);
            if (borderWidth > 0) {
                canvas.drawRoundRect(borderRect, cornerRadius, cornerRadius, borderPaint);
            }
        }
    }

    @Override
    public boolean isStateful() {
        // Only a state-dependent border colour needs state changes.
        return borderColors.isStateful();
    }

    @Override
    protected boolean onStateChange(int[] state) {
        int color = borderColors.getColorForState(state, borderColors.getDefaultColor());
        // Returning false tells the framework that no redraw is needed.
        if (borderPaint.getColor() == color) {
            return false;
        }
        borderPaint.setColor(color);
        return true;
    }

    @Override
    public int getIntrinsicWidth() {
        return bitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return bitmap.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        bitmapPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        bitmapPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Rounded corners and any alpha leave transparent pixels, so the drawable is always
        // reported as translucent.
        return PixelFormat.TRANSLUCENT;
    }
}
