package com.elvaren.base.util;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The app's fonts from assets/fonts, loaded once at start by init.
 */
public class AppTypefaces {
    public static Typeface defaultTypeface;
    public static Typeface APP_FONT_BOLD;

    public static void init(Context context) {
        defaultTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/AN-Regular.otf");
        APP_FONT_BOLD = Typeface.createFromAsset(context.getAssets(), "fonts/AN-Medium.otf");
    }
}
