package com.elvaren.aimera.camera.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows the photo in the square band across the middle of the view: fitted inside the square, or
 * in zoom mode scaled to fill it. One finger moves the photo through the push listener, which the
 * view on top hands its touches to. draw(Canvas) paints the same picture into an export canvas.
 */
public class SingleFingerView extends View {
    private Bitmap image;
    private int modeZoom;
    private float offsetX, offsetY;
    private float lastX, lastY;
    private final Matrix matrix = new Matrix();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    private final OnTouchListener pushListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Only moves shift the photo; other actions just reset the last position below, so a
            // new touch never jumps.
            if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                offsetX += event.getX() - lastX;
                offsetY += event.getY() - lastY;
                invalidate();
            }
            lastX = event.getX();
            lastY = event.getY();
            // Always true, because a view that refuses ACTION_DOWN gets none of the moves that
            // follow.
            return true;
        }
    };

    public SingleFingerView(Context context) {
        super(context);
    }

    public void setImage(Bitmap image) {
        // The drag offset is kept, so a new photo starts where the previous one was moved to.
        this.image = image;
        invalidate();
    }

    public OnTouchListener getPushListener() {
        return pushListener;
    }

    /** 0 fits the photo inside the square, 1 scales it to fill the square. */
    public void setZoomMode(int mode) {
        modeZoom = mode;
        invalidate();
    }

    /** Drops the photo; the bitmap itself stays with its owner, CameraState. */
    public void release() {
        image = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A recycled bitmap cannot be drawn, so the view stays blank instead.
        if (image == null || image.isRecycled()) {
            return;
        }
        // The square's side is the view's width; the height only centres the photo vertically.
        float side = getWidth();
        float scaleX = side / image.getWidth();
        float scaleY = side / image.getHeight();
        // E.g. a 1080x1920 view and a 4000x3000 photo: mode 0 uses 0.27 (1080x810, top at 555),
        // mode 1 uses 0.36 (1440x1080, left at -180).
        float scale = modeZoom == 0 ? Math.min(scaleX, scaleY) : Math.max(scaleX, scaleY);
        matrix.setScale(scale, scale);
        matrix.postTranslate((side - image.getWidth() * scale) / 2f + offsetX,
                (getHeight() - image.getHeight() * scale) / 2f + offsetY);
        canvas.drawBitmap(image, matrix, paint);
    }
}
