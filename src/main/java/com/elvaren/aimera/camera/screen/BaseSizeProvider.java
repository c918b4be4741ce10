/*
 * Gets the default display from the stored context's WindowManager and reports its width and
 * height through the deprecated getters.
 */
package com.elvaren.aimera.camera.screen;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

/**
 * Base size provider. Old way of handling display size
 */
public class BaseSizeProvider implements SizeProvider {

	private Context context;

	public BaseSizeProvider(Context context) {
		this.context = context;
	}

	protected final Context getContext() {
		return context;
	}

	protected final Display getDisplay() {
		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);

		return wm.getDefaultDisplay();
	}

	public Point getDisplaySize() {
		Display display = getDisplay();

		return new Point(display.getWidth(), display.getHeight());
	}

	/**
	 * Delegates to getDisplaySize, so a subclass that overrides getDisplaySize changes this result
	 * too.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public Point getScreenSize() {
		return getDisplaySize();
	}
}
