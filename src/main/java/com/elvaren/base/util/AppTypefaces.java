package com.elvaren.base.util;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The app's fonts from assets/fonts, loaded once at start by init.
 */
public class AppTypefaces {
    /**
     * Null until init runs, so readers must come after it.
     */
    public static Typeface defaultTypeface;
    public static Typeface mediumTypeface;

    public static void init(Context context) {
        // createFromAsset throws if the font asset is missing.
        defaultTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/AN-Regular.otf");
        mediumTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/AN-Medium.otf");
    }
}
