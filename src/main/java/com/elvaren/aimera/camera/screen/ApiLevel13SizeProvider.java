package com.elvaren.aimera.camera.screen;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;

/**
 * Overrides only getDisplaySize, so the inherited getScreenSize still tries the raw size first and uses
 * getSize only as the fallback.
 */
public class ApiLevel13SizeProvider extends ApiLevel11SizeProvider {

	public ApiLevel13SizeProvider(Context context) {
		super(context);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	@Override
	public Point getDisplaySize() {
		Point point = new Point();
		getDisplay().getSize(point);
		return point;
	}
}
