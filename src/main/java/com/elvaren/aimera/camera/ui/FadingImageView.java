/*
 * Shows a bitmap as the view's background and paints a color gradient over the third of it on the
 * side given by direction, fading from fadeColor to transparent toward the middle. onSizeChanged
 * builds the gradient from the new size, and onDraw paints it over the whole canvas after the
 * normal drawing while fading is enabled.
 */
package com.elvaren.aimera.camera.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

@SuppressWarnings("unused")
public class FadingImageView extends ImageView {
    public FadingImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public enum Direction {
        LEFT, RIGHT, TOP, BOTTOM;
    }

    /**
     * Defaults to 0, which is fully transparent, so the gradient shows nothing unless this holds
     * another color.
     */
    private int fadeColor;

    private final Paint paint = new Paint();

    private Shader gradient;
    private boolean fadeEnabled = true;
    private Direction direction = Direction.LEFT;

    @Override
    public void setImageBitmap(Bitmap bm) {
        // The bitmap goes into the background rather than the image drawable, so it is stretched
        // to the view and the scale type does not apply.
        setBackgroundDrawable(new BitmapDrawable(getResources(), bm));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // E.g. width 900 with LEFT runs from x 0 to 300; CLAMP keeps the end color, transparent,
        // beyond 300. The gradient is rebuilt only on a size change, so the direction and color in
        // effect then are used.
        if (direction == Direction.LEFT)
            gradient = new LinearGradient(0, h, w / 3, h, fadeColor, 0, Shader.TileMode.CLAMP);
        else if (direction == Direction.RIGHT)
            gradient = new LinearGradient(w * 2 / 3, h, w, h, 0, fadeColor, Shader.TileMode.CLAMP);
        else if (direction == Direction.TOP)
            gradient = new LinearGradient(w, 0, w, h / 3, fadeColor, 0, Shader.TileMode.CLAMP);
        else
            gradient = new LinearGradient(w, h * 2 / 3, w, h, 0, fadeColor, Shader.TileMode.CLAMP);

    }

    public void setFadeEnabled(boolean fadeEnabled) {
        this.fadeEnabled = fadeEnabled;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The gradient stays null until the first size change, so nothing is painted before
        // layout.
        if (gradient != null && fadeEnabled) {
            paint.setShader(gradient);
            canvas.drawPaint(paint);
        }
    }
}
