/*
 * Stand-in for the maker's helper library (qvlib): a click filter with its own interval.
 * filter() is true (drop the click) when it comes within the interval of the last accepted one.
 */
package com.taltalia.qvlib.util;

import android.os.SystemClock;

public class QvClickFilter {

    private final int intervalMs;
    /** Time of the last accepted click; 0 until the first one. */
    private long lastClick;

    public QvClickFilter(int intervalMs) {
        this.intervalMs = intervalMs;
    }

    public boolean filter() {
        long now = SystemClock.elapsedRealtime();
        if (lastClick != 0 && now - lastClick < intervalMs) {
            return true;
        }
        lastClick = now;
        return false;
    }
}
