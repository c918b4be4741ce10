/*
 * Seek bar for filter strength that draws a flat track and a filled bar from the zero value to the
 * thumb, so negative and positive values fill on opposite sides of zero. onMeasure sizes the track
 * to the whole view. updateProgressRect recomputes the bar's horizontal edges whenever the value,
 * the normalized value or the size changes. onDraw draws both as bands centered on the track,
 * using the taller selHeight while push is true.
 */
package com.elvaren.aimera.camera.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.elvaren.aimera.camera.R;
import com.elvaren.base.ui.CustomStartPointSeekBar;

public class FilterSeekBar extends CustomStartPointSeekBar {

	private RectF progressRect;
	private Paint progressPaint;
	private RectF trackRect;

	private Paint backgroundPaint;

	private float height, selHeight;

	private boolean push = true;

	public FilterSeekBar(Context context) {
		super(context);
		initialize(context);
	}

	public FilterSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	public FilterSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context);
	}

	private void initialize(Context context) {
		// With no context the paints and rectangles stay null, and onDraw and the setters check
		// for that and do nothing.
		if(context == null) return;

		try {
			// If a dimension cannot be read the error is printed and that height stays 0, giving a
			// band with no height.
			height = context.getResources().getDimension(R.dimen.di_seekbar_height);
			selHeight = context.getResources().getDimension(R.dimen.di_seekbar_height_sel);
		} catch (Exception e) {
			e.printStackTrace();
		}

		backgroundPaint = new Paint();
		// Opaque light grey track color in ARGB.
		backgroundPaint.setColor(0xffe7e9e8);

		progressPaint = new Paint();

		trackRect = new RectF();
		progressRect = new RectF();
	}

	/**
	 * Only the track gets its full size here; the bar gets just its vertical extent, and its
	 * horizontal edges come from updateProgressRect.
	 */
	public void setTrackSize(int width, int height) {
		if (trackRect != null) {
			trackRect.set(0, 0, width, height);
		}

		if (progressRect != null) {
			progressRect.top = 0;
			progressRect.bottom = height;
		}
	}

	@Override
	protected float normalizedToX(double value) {
		// Maps normalized 0 to 1 onto 0 to width minus 2, e.g. width 302 and 0.5 give x 150.
		return (float) (value * (getWidth() - 2));
	}

	@Override
	public void setValue(double value) {
		super.setValue(value);

		updateProgressRect();
		// The inherited listener gets the requested value after the bar has been updated.
		if (listener != null)
			listener.onValueChanged(FilterSeekBar.this, value);
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updateProgressRect();
	}

	@Override
	protected void setNormalizedValue(double value) {
		super.setNormalizedValue(value);
		updateProgressRect();
	}

	private void updateProgressRect() {
		// E.g. width 302, zero at normalized 0.5 gives left 150; a thumb at 0.2 gives 60, so the
		// negative width swaps the edges to 60 and 150.
		final float pos = normalizedToX(getNormalizedThumbValue());
		if (progressRect != null) {
			progressRect.left = normalizedToX(valueToNormalized(0.0));
			progressRect.right = pos;

			// When the thumb is left of zero the bar fills from the thumb to zero.
			if (progressRect.right - progressRect.left < 0) {
				progressRect.right = progressRect.left;
				progressRect.left = pos;
			}
		}
	}

	public void setPaintColor(int color) {
		if (progressPaint != null)
			progressPaint.setColor(color);
	}

	/**
	 * Applies the alpha to both paints without redrawing; the change shows on the next onDraw.
	 */
	public void setAlpha(int alpha) {
		if (progressPaint != null)
			progressPaint.setAlpha(alpha);

		if (backgroundPaint != null)
			backgroundPaint.setAlpha(alpha);
	}

	/**
	 * Picks which band height onDraw uses: selHeight when true, height when false.
	 */
	public void setPush(boolean push) {
		this.push = push;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {

		if (trackRect == null || progressRect == null || backgroundPaint == null || progressPaint == null) {
			return;
		}

		if (push) {
			// Bands are centered on the track's middle, e.g. a 40 px track with selHeight 8 spans
			// y 16 to 24.
			canvas.drawRect(trackRect.left, trackRect.centerY() - (selHeight / 2), trackRect.right, trackRect.centerY()
					+ (selHeight / 2), backgroundPaint);
			canvas.drawRect(progressRect.left, progressRect.centerY() - (selHeight / 2), progressRect.right,
					progressRect.centerY() + (selHeight / 2), progressPaint);

		} else {
			canvas.drawRect(trackRect.left, trackRect.centerY() - (height / 2), trackRect.right, trackRect.centerY()
					+ (height / 2), backgroundPaint);
			canvas.drawRect(progressRect.left, progressRect.centerY() - (height / 2), progressRect.right,
					progressRect.centerY() + (height / 2), progressPaint);

		}
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// Takes both sizes from the specs whatever their mode, so the bar fills the space the
		// parent offers.
		final int width = MeasureSpec.getSize(widthMeasureSpec);
		final int height = MeasureSpec.getSize(heightMeasureSpec);

		setTrackSize(width, height);
		setMeasuredDimension(width, height);
	}
}
