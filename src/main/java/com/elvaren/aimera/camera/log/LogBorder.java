package com.elvaren.aimera.camera.log;

import android.util.Log;

public class LogBorder {

    /**
     * Prints the top border of a JSON block when isTop is true, else the bottom border, at debug
     * level as JsonLogger prints the lines between them.
     */
    public static void print(String tag, boolean isTop) {
        // Debug level, so both borders appear or are filtered out together with the JSON lines
        // between them.
        Log.d(tag, isTop
                ? "\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550"
                : "\u255A\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550");
    }
}
