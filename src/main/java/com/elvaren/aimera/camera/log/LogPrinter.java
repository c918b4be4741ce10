/*
 * Writes a message to the Android log in pieces of at most 4000 characters, each at the level its
 * priority number selects.
 */
package com.elvaren.aimera.camera.log;

import android.util.Log;

public class LogPrinter {

    public static void printChunked(int priority, String tag, String message) {
        // Example: 9000 characters give parts = 2, which prints 0–4000, then 4000–8000, then the
        // remaining 8000–9000. A message of exactly 8000 characters also ends with an empty piece.
        int parts = message.length() / 4000;
        if (parts > 0) {
            int i = 0;
            int offset = 0;
            while (i < parts) {
                int end = offset + 4000;
                printLine(priority, tag, message.substring(offset, end));
                i++;
                offset = end;
            }
            printLine(priority, tag, message.substring(offset, message.length()));
            return;
        }
        printLine(priority, tag, message);
    }

    private static void printLine(int priority, String tag, String chunk) {
        // The numbers follow the 1 to 6 scale that Logger passes, not android.util.Log's
        // constants; any other value prints nothing.
        switch (priority) {
            case 1:
                Log.v(tag, chunk);
                break;
            case 2:
                Log.d(tag, chunk);
                break;
            case 3:
                Log.i(tag, chunk);
                break;
            case 4:
                Log.w(tag, chunk);
                break;
            case 5:
                Log.e(tag, chunk);
                break;
            case 6:
                Log.wtf(tag, chunk);
                break;
            default:
        }
    }
}
