/*
 * A Writer that buffers characters and logs each finished line at verbose level under the
 * "GLSurfaceView" tag.
 */
package com.allatia;

import android.util.Log;

import java.io.Writer;

final class LogWriter extends Writer {

    private StringBuilder builder = new StringBuilder();

    @Override public void close() {
        flushBuilder();
    }

    @Override public void flush() {
        flushBuilder();
    }

    @Override public void write(char[] buf, int offset, int count) {
        for (int i = 0; i < count; i++) {
            char c = buf[offset + i];
            // Newlines end a line and are dropped. Flush and close log any partial line, and empty
            // lines are never logged.
            if (c == '\n') {
                flushBuilder();
            }
            else {
                builder.append(c);
            }
        }
    }

    private void flushBuilder() {
        if (builder.length() > 0) {
            Log.v("GLSurfaceView", builder.toString());
            builder.delete(0, builder.length());
        }
    }
  }
