/*
 * Adds nothing to BaseSizeProvider; the factory returns it for API levels 8 to 10.
 */
package com.elvaren.aimera.camera.screen;

import android.content.Context;

public class ApiLevel8SizeProvider extends BaseSizeProvider {
	public ApiLevel8SizeProvider(Context context) {
		super(context);
	}
}
