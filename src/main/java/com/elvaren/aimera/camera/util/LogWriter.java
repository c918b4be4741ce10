/*
 * Adapts a Writer to the Android log, buffering characters and sending each completed line as one
 * verbose entry under the given tag.
 */
package com.elvaren.aimera.camera.util;

import android.util.Log;

import java.io.Writer;

public final class LogWriter extends Writer {
    private final StringBuilder buffer = new StringBuilder();
    private final String tag;

    public LogWriter(String tag) {
        this.tag = tag;
    }

    /**
     * Flushes any buffered output to the Android log.
     */
    public void close() {
        flushLine();
    }

    /**
     * Flushes the output to the Android log.
     */
    public void flush() {
        flushLine();
    }

    /**
     * A newline is not logged itself; it ends the current entry. Blank lines are dropped because
     * flushLine skips an empty buffer.
     */
    public void write(char[] cbuf, int off, int len) {
        for (int i = 0; i < len; i++) {
            char c = cbuf[off + i];

            if (c == '\n') {
                flushLine();
            } else {
                buffer.append(c);
            }
        }
    }

    private void flushLine() {
        if (buffer.length() > 0) {
            Log.v(tag, buffer.toString());
            buffer.delete(0, buffer.length());
        }
    }
}
