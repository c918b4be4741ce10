/*
 * Paints a full-view background that is either a flat color or a stretched bitmap with that color
 * laid over it. setBlurBitmap stores the bitmap and computes the source and destination rectangles
 * from the camera size in CameraState. setBlur switches between the two looks, setColor sets the
 * color and forces the flat look, and setBlurColor changes the color without leaving bitmap mode.
 */
package com.elvaren.aimera.camera.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.elvaren.aimera.camera.activity.CameraState;

@SuppressWarnings("unused")
public class BluredColorImageView extends View {
	private Context context;
	private Bitmap blurBitmap;

	private int blurMode;
	/**
	 * The mode records the bitmap's shape, but onDraw sends every mode through its default branch,
	 * so all three draw alike.
	 */
	private final int modeLandscape = 0, modePortrait = 1, modeSquare = 2;

	private boolean blurEnabled;
	private Rect srcRect, destRect;

	private int color;
	private int overlayColor;
	private int viewHeight;
	private int viewWidth;


	public BluredColorImageView(Context context) {
		super(context);
		this.context = context;

	}

	public BluredColorImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public BluredColorImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}


	@Override
	protected void onDraw(Canvas canvas) {
		// In bitmap mode the bitmap is skipped when absent or recycled, and the color is laid over
		// it unless it is white; otherwise the whole canvas is filled with the color.
		if (blurEnabled) {
			switch (blurMode) {
			default:
				if (blurBitmap != null && !blurBitmap.isRecycled()) {
					canvas.drawBitmap(blurBitmap, srcRect, destRect, null);
				}
				if (color != Color.WHITE) {
					canvas.drawColor(color);
				}
				break;
			}
		} else {
			canvas.drawColor(color);
		}
	}

	public void setBlur(boolean enabled) {
		blurEnabled = enabled;
		invalidate();
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
		this.blurEnabled = false;

		invalidate();
	}

	public void setBlurColor(int color) {
		this.color = color;
		
		invalidate();
	}

	/**
	 * The whole bitmap is the source in every branch; the target is the camera width by the camera
	 * height minus the bottom bar, e.g. 1080 by 1920 with a 300 px bar gives 0,0,1080,1620. It
	 * does not invalidate, so the new bitmap shows on the next redraw.
	 */
	public void setBlurBitmap(Bitmap bitmap) {
		this.blurBitmap = bitmap;
		overlayColor = Color.parseColor("#50000000");

		if (bitmap.getWidth() > bitmap.getHeight()) {
			srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
			blurMode = modeLandscape;
		} else if (bitmap.getWidth() < bitmap.getHeight()) {
			srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
			blurMode = modePortrait;
		} else {
			srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
			blurMode = modeSquare;
		}

		// The CameraState values are read only here; later changes take effect only when this is
		// called again.
		viewWidth = CameraState.CameraSpec.x;
        viewHeight = CameraState.CameraSpec.y;
        
        destRect = new Rect(0, 0, viewWidth, viewHeight - CameraState.bottomHeight);
    }
}
