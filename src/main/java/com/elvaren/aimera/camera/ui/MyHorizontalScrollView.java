/*
 * Horizontal scroll view that paints a left and a right arrow bitmap over its content while there
 * is more to scroll that way. All three constructors decode the same two drawables. onDraw
 * compares the scroll offset and range with the view width to choose which arrows to paint.
 * setArrowOffset reads a pixel offset from resources and redraws.
 */
package com.elvaren.aimera.camera.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import com.elvaren.aimera.camera.R;

public class MyHorizontalScrollView extends HorizontalScrollView {
	protected final int arrowPadding = 4;

	private Bitmap leftArrow;
	private Bitmap rightArrow;

	/**
	 * Stays 0 until setArrowOffset runs. A positive value shifts the left arrow left and the right
	 * arrow right.
	 */
	private int arrowOffset;

	public MyHorizontalScrollView(Context context) {
		super(context);

		leftArrow = BitmapFactory
				.decodeResource(getResources(), R.drawable.left_arrow);
		rightArrow = BitmapFactory.decodeResource(getResources(),
				R.drawable.right_arrow);
	}

	public MyHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);

		leftArrow = BitmapFactory
				.decodeResource(getResources(), R.drawable.left_arrow);
		rightArrow = BitmapFactory.decodeResource(getResources(),
				R.drawable.right_arrow);
	}

	public MyHorizontalScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);

		leftArrow = BitmapFactory
				.decodeResource(getResources(), R.drawable.left_arrow);
		rightArrow = BitmapFactory.decodeResource(getResources(),
				R.drawable.right_arrow);
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int scrollX = computeHorizontalScrollOffset();
		int xRange = computeHorizontalScrollRange();

		int width = getWidth();
		int height = getHeight();

		int xRight = scrollX + width;
		// Content remaining past the right edge. For example, range 1000, scrollX 300 and width
		// 600 give xRight 900 and diff 100, so the right arrow is drawn.
		int diff = xRange - xRight;

		// arrows are shown only when more than 40px remain scrollable on that side
		if (40 < scrollX) {
			// Coordinates are in content space, so adding scrollX pins the arrow to the visible
			// edge. arrowOffset pushes the arrows outward.
			canvas.drawBitmap(leftArrow, (scrollX - arrowOffset),
					(height / 2 - leftArrow.getHeight() / 2), null);
		}

		if (40 < diff) {
			// Puts the arrow's right edge on the visible right edge before the offset is added.
			int left = xRight - rightArrow.getWidth();
			canvas.drawBitmap(rightArrow, (left + arrowOffset),
					(height / 2 - rightArrow.getHeight() / 2), null);
		}
	}

	public void setArrowOffset(Context context) {
		Resources res = getResources();
		// getDimensionPixelOffset converts the dimension to pixels and truncates it to an int.
		arrowOffset = res.getDimensionPixelOffset(R.dimen.dp_8);
		invalidate();
	}
}
