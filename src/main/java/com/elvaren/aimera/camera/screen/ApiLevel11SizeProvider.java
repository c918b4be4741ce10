/*
 * Reads the display's raw width and height through reflection. If either lookup or call fails, it
 * falls back to the inherited getDisplaySize.
 */
package com.elvaren.aimera.camera.screen;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;

public class ApiLevel11SizeProvider extends ApiLevel8SizeProvider {

	public ApiLevel11SizeProvider(Context context) {
		super(context);
	}

	@Override
	public Point getScreenSize() {
		Point point;
		Display display = getDisplay();
		try {
			point = new Point((Integer) Display.class.getMethod("getRawWidth").invoke(display), (Integer) Display.class
				.getMethod("getRawHeight").invoke(display));
		} catch (Exception ignored) {
			point = super.getScreenSize();
		}
		return point;
	}
}
