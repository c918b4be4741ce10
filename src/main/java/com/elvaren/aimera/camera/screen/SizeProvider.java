/*
 * The contract SizeProviderFactory returns: the screen size as a Point.
 */
package com.elvaren.aimera.camera.screen;

import android.graphics.Point;

public interface SizeProvider {
	public Point getScreenSize();
}
