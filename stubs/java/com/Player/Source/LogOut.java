/*
 * Stand-in for the camera vendor's SDK logger com.Player.Source.LogOut: the SDK's own log lines,
 * written only while isShow is set.
 */
package com.Player.Source;

import com.taltalia.qvlib.util.LogUtil;

public class LogOut {

    public static boolean isShow = false;

    public static void e(String tag, String msg) {
        if (isShow) {
            LogUtil.e(tag + ": " + msg);
        }
    }

    public static void d(String tag, String msg) {
        if (isShow) {
            LogUtil.d(tag + ": " + msg);
        }
    }

    public static void i(String tag, String msg) {
        if (isShow) {
            LogUtil.i(tag + ": " + msg);
        }
    }
}
