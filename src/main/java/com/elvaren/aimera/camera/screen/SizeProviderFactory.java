/*
 * Picks the size provider for the running API level, checking the newest level first.
 */
package com.elvaren.aimera.camera.screen;

import android.content.Context;
import android.os.Build;

public final class SizeProviderFactory {
	public static SizeProvider create(Context context) {
		// Build.VERSION.SDK holds the level as a string; for example, "12" parses to 12 and gets
		// ApiLevel11SizeProvider.
		int version = Integer.parseInt(Build.VERSION.SDK);
		if (version >= Build.VERSION_CODES.HONEYCOMB_MR2) return new ApiLevel13SizeProvider(context);

		if (version >= Build.VERSION_CODES.HONEYCOMB) return new ApiLevel11SizeProvider(context);

		if (version >= Build.VERSION_CODES.FROYO) return new ApiLevel8SizeProvider(context);

		return new BaseSizeProvider(context);
	}
}
