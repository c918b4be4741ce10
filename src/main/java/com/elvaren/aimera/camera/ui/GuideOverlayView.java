/*
 * Draws a rule-of-thirds grid over its area, two vertical and two horizontal lines, when the
 * guideline mode is 1 and nothing when it is 0. In square mode the grid is confined to a square as
 * wide as the view and centered vertically. setGuidelines and setSquareMode both store their value
 * and redraw.
 */
package com.elvaren.aimera.camera.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class GuideOverlayView extends View {

    private Paint paint;
    private int guideline=0;
    public GuideOverlayView(Context context) {
        super(context);
        initPaints(context);
    }

    public GuideOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
    }
    
    private boolean squareMode = false;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        switch (guideline){
            case 0:
                break;
            case 1:
                drawGuidelines(canvas);
                break;
        }
    }

    public void setGuidelines(int guidelineMode) {
        // Only 0 and 1 are accepted; any other value throws.
        if (guidelineMode < 0 || guidelineMode > 1) {
            throw new IllegalArgumentException("Guideline value must be set between 0 and 2. See documentation.");
        }
        guideline = guidelineMode;
        invalidate();
    }

    private void initPaints(Context c) {
        paint = new Paint();
        paint.setColor(Color.parseColor("#AAFFFFFF"));
        paint.setStrokeWidth(1);

        // This translucent near-white paint with a 1 px stroke draws every guide line.
        paint = new Paint();
        paint.setColor(Color.parseColor("#AAf8f8f8"));
        paint.setStrokeWidth(1);

        guideline = 0;
    }

    private void drawGuidelines(Canvas canvas) {
        float WIDTH = getWidth();
        float HEIGHT = getHeight();

        float padding = 0;

        if(squareMode){
            // E.g. a 1080 by 1920 view gives padding 420 and bottom 1500; vertical lines at x 360
            // and 720, horizontal lines at y 780 and 1140.
            padding = (getHeight()-getWidth())/2;
            HEIGHT = WIDTH + padding;
        }

        float third = WIDTH / 3.0f;

        canvas.drawLine(third, padding, third, HEIGHT, paint);
        canvas.drawLine(WIDTH - third, padding, WIDTH - third, HEIGHT, paint);

        third = (HEIGHT - padding) / 3.0f;

        canvas.drawLine(0, padding + third, WIDTH, padding + third, paint);
        canvas.drawLine(0, HEIGHT - third, WIDTH, HEIGHT - third, paint);
    }

    public void setSquareMode(boolean squareMode){
        this.squareMode = squareMode;
        invalidate();
    }
}
