/*
 * A seek bar turned 90 degrees so its track runs vertically, with the maximum at the top.
 * onMeasure and onSizeChanged swap width and height before handing them to the superclass, and
 * onDraw rotates the canvas to match. Touch moves compute progress from the Y coordinate directly
 * instead of through the superclass's own mapping. Callbacks go to a listener held in this class,
 * and lastProgress makes onProgressChanged fire only when the value actually changes.
 */
package com.elvaren.aimera.camera.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class VerticalSeekBar extends SeekBar {

	public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Kept here and not handed to the superclass, so the only callbacks it receives are the ones
	 * this class makes.
	 */
	private OnSeekBarChangeListener listener;
	/**
	 * Last value reported to the listener; progress equal to it is not reported again.
	 */
	private int lastProgress = 0;
	 
	public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
		listener = l;
	}
	 
	protected void onDraw(Canvas c) {
		// The rotation together with the shift by the height maps the horizontal track onto the
		// view so that it runs from bottom to top.
		c.rotate(-90);
		c.translate(-getHeight(), 0);
		super.onDraw(c);
	}
	 
	public synchronized void setMaximum(int maximum) {
		setMax(maximum);
	}
	 
	synchronized public int getMaximum() {
		return getMax();
	}
	 
	public synchronized void setProgressAndThumb(int progress) {
		setProgress(progress);
		// Runs the size logic again so the thumb is moved to the new progress.
		onSizeChanged(getWidth(), getHeight(), 0, 0);
		if (progress != lastProgress) {
			lastProgress = progress;
			if (listener != null) listener.onProgressChanged(this, progress, true);
		}
	}
	 
	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The specs are passed swapped so the superclass measures a horizontal bar, and the result
		// is swapped back.
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}
	 
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(h, w, oldh, oldw);
	}
	 
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) return false;
		switch (event.getAction()) {
	    	case MotionEvent.ACTION_DOWN: //Press
	    		if (listener != null) listener.onStartTrackingTouch(this); //Start Listener
	    		setPressed(true);
				setSelected(true);
				break;
			case MotionEvent.ACTION_MOVE: //Move
				super.onTouchEvent(event);
				// Top maps to max, bottom to 0: with max 100, height 400 and y 100, progress is
				// 100 - 25 = 75; the clamps cover touches outside the view.
				int progress = getMax() - (int) (getMax() * event.getY() / getHeight());
				if (progress < 0) progress = 0;
				if (progress > getMax()) progress = getMax();
				setProgress(progress);
				if (progress != lastProgress) {
					lastProgress = progress;
					if (listener != null) listener.onProgressChanged(this, progress, true);
				}
				onSizeChanged(getWidth(), getHeight(), 0, 0);
				setPressed(true);
				setSelected(true);
				break;
			case MotionEvent.ACTION_UP: //Release
				if (listener != null) listener.onStopTrackingTouch(this); //Stop Listener
				setPressed(false);
				setSelected(false);
				break;
			case MotionEvent.ACTION_CANCEL: //Cancel
				super.onTouchEvent(event);
				setPressed(false);
				setSelected(false);
				break;
		}
		// Every event is consumed while enabled, so this view keeps the whole gesture.
		return true;
	}

}
