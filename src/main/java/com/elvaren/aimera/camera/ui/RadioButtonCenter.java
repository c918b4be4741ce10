/*
 * Radio button that draws its button drawable centred horizontally over the view instead of at the
 * side. The constructor takes android:button from the attributes and replaces the standard button
 * with a transparent colour. onDraw positions and draws the saved drawable on each frame.
 */
package com.elvaren.aimera.camera.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RadioButton;

import com.elvaren.aimera.camera.R;

public class RadioButtonCenter extends RadioButton {
	Drawable centerDrawable;
	private Context context;

	public RadioButtonCenter(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;

		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.CompoundButton, 0, 0);

		// Read before setButtonDrawable replaces the button. It is null when the attribute is
		// absent, and onDraw then adds nothing.
		Drawable d = a.getDrawable(R.styleable.CompoundButton_android_button);
		a.recycle();

		this.setButtonDrawable(android.R.color.transparent);
		this.centerDrawable = d;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (centerDrawable != null) {
			// Copies the view's state so a state-list drawable shows the checked or pressed look.
			centerDrawable.setState(getDrawableState());

			final int verticalGravity = getGravity() & Gravity.VERTICAL_GRAVITY_MASK;
			final int height = centerDrawable.getIntrinsicHeight();

			int y = 0;

			// Gravity.CENTER includes the CENTER_VERTICAL bits, so it lands in that case. TOP or
			// no vertical gravity keeps y at 0.
			switch (verticalGravity) {
			case Gravity.BOTTOM:
				y = getHeight() - height;
				break;
			case Gravity.CENTER_VERTICAL:
				y = (getHeight() - height) / 2;
				break;
			}

			int buttonWidth = centerDrawable.getIntrinsicWidth();
			// For a view 100 wide and a drawable 40 wide, x is 30.
			int x = (getWidth() - buttonWidth) / 2;

			centerDrawable.setBounds(x, y, x + buttonWidth, y + height);
			centerDrawable.draw(canvas);
		}
	}

	public void setCenterDrawable(int resource) {
		// Replaces the drawable read from XML. invalidate redraws it in the new image.
		centerDrawable = context.getResources().getDrawable(resource);

		invalidate();
	}
}
