/*
 * Static logging state. logEnabled copies GlobalConfig.debugEnabled once, when this class
 * initializes, so later changes to debugEnabled do not reach it.
 */
package app.config;

import java.util.HashMap;
import java.util.Map;

public class LogState {
    //logEnabled是否使能为true
    public static boolean logEnabled = GlobalConfig.debugEnabled;
    public static Map<String, Long> lastSeenTimes = new HashMap<>();

    public static boolean callNotified = false;
}
