/*
 * Writes the used Java heap and the native heap size to the error log, with an optional second
 * reading taken after asking the runtime to collect garbage. All figures are shown in megabytes
 * with one decimal place.
 */
package com.elvaren.aimera.base;

import android.os.Debug;
import android.view.View;

import com.elvaren.aimera.camera.log.Logger;

import java.util.Locale;

public class MemoryLogger {

    public static void logMemory() {
        // Passes no view and always asks for a collection, so each call logs both readings.
        logMemoryUsage(null, true);
    }

    /**
     * Logs the Java and native heap usage, and optionally logs it again after running the GC.
     *
     * @param view  Not used
     * @param forceGc This method will trigger the GC if true
     */
    public static void logMemoryUsage(View view, boolean forceGc) {
        final StringBuilder logBuilder = new StringBuilder(1024);
        final Runtime runtime = Runtime.getRuntime();
        // Used Java heap is the heap reserved so far minus its free part, not the maximum the heap
        // may grow to.
        final long beforeHeapSize = runtime.totalMemory() - runtime.freeMemory();
        logBuilder.append("Before Heap: ");
        appendMemorySize(logBuilder, beforeHeapSize);
        logBuilder.append(" Java ");
        appendMemorySize(logBuilder, Debug.getNativeHeapSize());
        logBuilder.append(" native / ");
        Logger.error("memory!!!!!!!!!!!!!!!! " + logBuilder.toString());
        if (forceGc) {
            runtime.gc();
            final long afterHeapSize = runtime.totalMemory() - runtime.freeMemory();
            // The builder is not reset, so the second message repeats the figures taken before the
            // collection ahead of the new ones.
            logBuilder.append("Heap: ");
            appendMemorySize(logBuilder, afterHeapSize);
            logBuilder.append(" Java ");
            appendMemorySize(logBuilder, Debug.getNativeHeapSize());
            logBuilder.append(" native");
            Logger.error("memory gc after!!!!!!!!!!!!!!!! " + logBuilder.toString());
        }
    }

    private static void appendMemorySize(StringBuilder logBuilder, long heapSizeInBytes) {
        // For example, 5242880 bytes divided by 1048576 gives 5.0, written as "5.0 MB". The
        // default locale may use a comma as the decimal separator.
        logBuilder.append(String.format(
                Locale.getDefault(),
                "%.1f MB",
                (float) heapSizeInBytes / (1024.0f * 1024)
        ));
    }

}
