/*
 * Stand-in for the maker's helper library (qvlib): the app's logger. Every line goes to
 * android.util.Log and is also kept in an in-memory log (the most recent lines), which
 * QvAppReportHelper writes into the report file.
 */
package com.taltalia.qvlib.util;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LogUtil {

    private static final String TAG = "QvLog";
    /** Lines kept for the report; older lines are dropped first. */
    private static final int MAX_LINES = 5000;

    private static final ArrayDeque<String> lines = new ArrayDeque<>();
    private static final SimpleDateFormat timeFormat =
            new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US);

    public static void v(String msg) {
        Log.v(TAG, String.valueOf(msg));
        append("V", msg);
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
        append("D", msg);
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
        append("I", msg);
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
        append("E", msg);
    }

    public static void printStackTrace(Throwable throwable) {
        Log.e(TAG, String.valueOf(throwable), throwable);
        append("E", Log.getStackTraceString(throwable));
    }

    /** The collected log, oldest line first. */
    public static synchronized List<String> getLines() {
        return new ArrayList<>(lines);
    }

    private static synchronized void append(String level, String msg) {
        if (lines.size() >= MAX_LINES) {
            lines.removeFirst();
        }
        lines.addLast(timeFormat.format(new Date()) + " " + level + "/" + TAG + ": " + msg);
    }
}
