/*
 * Logs the wall-clock milliseconds between checkpoints at debug level, tagged with the given tag
 * plus "-profiler".
 */
package com.obvaren.gsa.util;

import android.util.Log;

public class Profiler {
    private long prev = -1;
    private final String tag;

    public Profiler(String tag) {
        this.tag = tag;
        reset();
    }

    public void log(String msg) {
        // Measures from the last log or reset and then restarts the clock: after a reset at 1000
        // ms, a log at 1250 prints 250 ms.
        long diff = System.currentTimeMillis() - prev;
        Log.d(tag + "-profiler", msg + ": " + diff + " ms");
        reset();
    }

    public void reset() {
        prev = System.currentTimeMillis();
    }
}
