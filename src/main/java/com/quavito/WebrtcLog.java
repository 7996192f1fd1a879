/*
 * Logs info and debug messages tagged with the calling class, method and source position, sending
 * them to the LogSink if one is set and to Android's Log otherwise.
 */
package com.quavito;

import android.text.TextUtils;
import android.util.Log;

class WebrtcLog {
    /**
     * 是否打印调试日志
     */
    public static boolean debugEnabled = WebrtcAudio.logEnabled;
    public static boolean infoEnabled = WebrtcAudio.logEnabled;
    /**
     * 输出日志的日志标识
     */
    private static String tag = "webrtc";
    public static LogSink sink;

    static void info(String text) {
        if (!infoEnabled) {
            return;
        }
        final StackTraceElement caller = callerFrame();
        String tag = formatLocation(caller);
        if (sink != null) {
            sink.info(tag, text);
        } else {
            Log.i(tag, text);
        }
    }

    private static String formatLocation(final StackTraceElement caller) {
        String location = caller.getClassName();
        location = location.substring(location.lastIndexOf(".") + 1);
        location = String.format("%s.%s(L:%d)", location,
                caller.getMethodName(), caller.getLineNumber());

        if (!TextUtils.isEmpty(tag)) {
            location = tag + ":" + location;
        }
        return location;
    }

    static StackTraceElement callerFrame() {
        final StackTraceElement[] stacks =
                Thread.currentThread().getStackTrace();
        // The fixed index assumes a set call depth: this must be called straight from info or
        // debug, or the reported frame shifts.
        return stacks[4];
    }

    static void debug(String text) {
        if (!debugEnabled) {
            return;
        }
        final StackTraceElement caller = callerFrame();
        String tag = formatLocation(caller);
        if (sink != null) {
            sink.debug(tag, text);
        } else {
            Log.d(tag, text);
        }
    }

    public interface LogSink {
        void info(String tag, String text);

        void debug(String tag, String text);
    }

}
