/*
 * Draws the collage overlay on top of the camera preview: a translucent icon centered in the view
 * with a caption under it giving the shot interval. It then fills bands outside the capture area,
 * chosen by categoryMode and, for mode 7, by collageMode. setIcon loads the icon by drawable
 * resource name and remembers the name without its last character. setSelPosition rebuilds the
 * name from that base and a 1-based position, so setIcon must have run first. The view size is
 * re-read on every onDraw.
 */
package com.elvaren.aimera.camera.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.elvaren.aimera.camera.util.DisplayHelper;

public class CollagueView extends ImageView {
    private Paint fillPaint;
    private Paint textPaint;
    private Paint strokePaint;
    private Paint overlayPaint;

    int drawableWidth;
    int drawableHeight;

    float offset = 0;
    private Typeface typeface;
    private int collageMode = 0;
    /**
     * 5 matches no case in onDraw, so no bands are filled until the mode is set to 6 or 7.
     */
    private int categoryMode = 5;

    private Context context;
    private Drawable drawable;

    private long interval;
    private int textSize, viewWidth, viewHeight;
    private int spacing;

    private int selPosition = 0;
    private int centerX, centerY;

    private int minWidth = 60;
    private int minHeight = 80;
    private int textY = 0;

    private String baseName;
    private int rectPadding = 5;
    private int extraPadding = 0;

    public CollagueView(Context context) {
        super(context);
        initialize(context);
    }

    public CollagueView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public CollagueView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    /**
     * False until setVisible(true), so the icon and caption start hidden.
     */
    private boolean visible;

    public void initialize(Context context) {
        this.context = context;
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/AN-Regular.otf");

        minWidth = DisplayHelper.pxToDp(context, 24);
        minHeight = DisplayHelper.pxToDp(context, 32);

        overlayPaint = new Paint();
        overlayPaint.setColor(Color.parseColor("#90fafafa"));
        overlayPaint.setStyle(Paint.Style.FILL);

        fillPaint = new Paint();
        fillPaint.setColor(Color.parseColor("#f8f8f8"));
        fillPaint.setStyle(Paint.Style.FILL);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // 10 dp; the same value also offsets the caption baseline below the icon.
        textSize = DisplayHelper.dpToPixels(context, 10);
        textPaint.setTextSize(textSize);
        textPaint.setTypeface(typeface);
        textPaint.setColor(Color.parseColor("#FFFFFF"));

        // Measured sizes are still 0 during construction, which is why onDraw reads them again.
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();

        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.FILL);
        strokePaint.setStrokeWidth(5);
        strokePaint.setColor(Color.parseColor("#9068c5c1"));

        // Gap of 4 dp between the bottom of the icon and the caption.
        spacing = DisplayHelper.dpToPx(context, 4);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();

        centerX = viewWidth / 2;
        centerY = viewHeight / 2;

        if (drawable != null && visible) {
            drawableWidth = drawable.getIntrinsicWidth();
            drawableHeight = drawable.getIntrinsicHeight();
            // Centers the icon at its intrinsic size, e.g. a 120 by 80 icon in a 1080 by 1920 view
            // gets bounds 480,920,600,1000; alpha 160 of 255 makes it translucent.
            drawable.setBounds(centerX - drawableWidth / 2, centerY - drawableHeight / 2, centerX + drawableWidth / 2, centerY + drawableHeight / 2);
            drawable.setAlpha(160);
            drawable.draw(canvas);

            // The caption baseline sits spacing plus one text height below the icon's bottom edge.
            textY = centerY + (drawableHeight / 2) + spacing + textSize;

            // Mode 0 shows no caption; otherwise the interval in whole seconds, e.g. 3500 ms shows
            // "3 secs", and 0 shows "manual".
            if (collageMode == 0) {

            } else {
                if (interval != 0)
                    canvas.drawText(interval / 1000 + " secs", centerX, textY, textPaint);
                else
                    canvas.drawText("manual", centerX, textY, textPaint);
            }
        }

        // fill the areas outside the capture frame
        switch (categoryMode) {
        case 6:
            Log.e("Dana", "canvas : call");

            // Top and bottom bands each half the height excess, e.g. 1080 by 1920 gives 420 px
            // bands leaving a 1080 square from y 420 to 1500.
            int horizontal = (viewHeight - viewWidth) / 2;
            canvas.drawRect(new Rect(0, 0, viewWidth, horizontal), fillPaint);
            canvas.drawRect(new Rect(0, viewHeight - horizontal, viewWidth, viewHeight), fillPaint);

            break;
        case 7:

            switch (collageMode) {
            case 0:
            case 3:
            case 4:
                // Collage modes 0, 3 and 4 use the same top and bottom bands as category 6.
                int width = (viewHeight - viewWidth) / 2;

                canvas.drawRect(new Rect(0, 0, viewWidth, width), fillPaint);
                canvas.drawRect(new Rect(0, viewHeight - width, viewWidth, viewHeight), fillPaint);

                break;
            case 1:
                // Side bands each half the height excess, e.g. 1080 by 1920 fills x 0 to 420 and
                // 660 to 1080.
                int vertical = (viewHeight - viewWidth) / 2;
                canvas.drawRect(new Rect(0, 0, vertical, viewHeight), fillPaint);
                canvas.drawRect(new Rect(viewWidth - vertical, 0, viewWidth, viewHeight), fillPaint);
                break;
            case 2:
                // Each side band is the full height excess, twice as wide as in mode 1.
                int vertical2 = viewHeight - viewWidth;
                canvas.drawRect(new Rect(0, 0, vertical2, viewHeight), fillPaint);
                canvas.drawRect(new Rect(viewWidth - vertical2, 0, viewWidth, viewHeight), fillPaint);

                break;
            }
        }
    }


    public int getSelPosition() {
        return selPosition;
    }

    /**
     * Relies on setIcon having been called first so baseName is set; positions are shown 1-based.
     */
    public void setSelPosition(int selPosition) {
        this.selPosition = selPosition;
        setIcon(baseName + (selPosition + 1));

    }

    public int getCollageMode() {
        return collageMode;
    }

    /**
     * Resets the position to 0 but does not change the icon or redraw.
     */
    public void setCollageMode(int collage) {
        selPosition = 0;
        collageMode = collage;
    }

    public int getCategoryMode() {
        return categoryMode;
    }

    /**
     * Takes effect on the next redraw; no invalidate here.
     */
    public void setCategoryMode(int categoryMode) {
        this.categoryMode = categoryMode;
    }

    public Drawable getIcon() {
        return drawable;
    }

    /**
     * The last character of name is dropped to get baseName, so icon names are expected to end in
     * a single digit.
     */
    public void setIcon(String name) {
        // An unknown name makes getIdentifier return 0, and getDrawable then throws
        // Resources.NotFoundException.
        baseName = name.substring(0, name.length() - 1);
        Log.e("Dana", "name : " + name);
        Resources resources = context.getResources();
        final int resourceId = resources.getIdentifier(name, "drawable", "com.elvaren.aimera.camera");

        this.drawable = resources.getDrawable(resourceId);
        invalidate();
    }

    public long getInterval() {
        return interval;
    }

    /**
     * No redraw here; the caption changes on the next onDraw.
     */
    public void setInterval(long interval) {
        this.interval = interval;
    }

    public int getRectPadding() {
        return rectPadding;
    }

    public void setRectPadding(int padding) {
        rectPadding = padding;
    }


    public void setVisible(boolean visible) {
        this.visible = visible;
        invalidate();
    }

}
