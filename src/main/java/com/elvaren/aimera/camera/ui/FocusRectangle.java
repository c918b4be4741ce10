/*
 * Draws the tap-to-focus marker: a bitmap chosen by the focus state, centered on the touch point
 * and raised by half the bottom padding. showFocus and setFocusState swap in the bitmap for the
 * new state and redraw. After drawing a failed or succeeded state, onDraw queues a message that
 * resets the state to idle after 500 ms, which hides the marker.
 */
package com.elvaren.aimera.camera.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.elvaren.aimera.camera.R;

// focus states: 300 idle, 301 focusing, 302 failed, 303 succeeded
public class FocusRectangle extends View {

    Paint paint;
    private Bitmap bitmap;
    private int focusState;
    private Context context;
    int drawX;
    int drawY;
    private int bottomPadding;

    /**
     * Handles only message 300, which returns the view to idle and redraws it so the marker
     * disappears.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 300) {
                FocusRectangle.this.focusState = 300;
                FocusRectangle.this.invalidate();
            }
        }
    };

    public FocusRectangle(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        this.paint = new Paint();
        this.paint.setColor(Color.WHITE);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeWidth(2f);

        this.focusState = 300;
        this.bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.preview_rect_focus_ing);
    }

    public void showFocus(int focusState, int x, int y) {
        this.focusState = focusState;
        updateBitmap();

        // Centers the bitmap just chosen by updateBitmap on the touch point, e.g. touch 540,960
        // with a 120 by 120 bitmap draws at 480,900.
        this.drawX = x - (this.bitmap.getWidth() / 2);
        this.drawY = y - (this.bitmap.getHeight() / 2);
        invalidate();
    }

    public void setFocusState(int focusState) {
        this.focusState = focusState;
        updateBitmap();
        invalidate();
    }

    public void updateBitmap() {
        // The old bitmap is recycled before each decode; idle state 300 leaves it null, which is
        // fine because onDraw draws nothing in that state.
        if (this.bitmap != null) {
            this.bitmap.recycle();
            this.bitmap = null;
        }
        switch (this.focusState) {
            case 301:
                this.bitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.preview_rect_focus_ing);
                break;
            case 303:
                this.bitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.preview_rect_focus_successed);
                break;
            case 302:
                this.bitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.preview_rect_focus_failed);
                break;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Removing the pending message first restarts the 500 ms countdown on every redraw, so the
        // marker hides 500 ms after the last one.
        if (this.focusState != 300) {
            canvas.drawBitmap(this.bitmap, this.drawX, this.drawY - this.bottomPadding, this.paint);
            if (this.focusState == 302 || this.focusState == 303) {
                if (this.handler.hasMessages(300)) {
                    this.handler.removeMessages(300);
                }
                this.handler.sendEmptyMessageDelayed(300, 500);
            }
        }
    }

    public int getBottomPadding() {
        return this.bottomPadding;
    }

    public void setBottomPadding(int bottomPadding) {
        // Stores half the given value, and the getter returns that half.
        this.bottomPadding = bottomPadding / 2;
    }
}
