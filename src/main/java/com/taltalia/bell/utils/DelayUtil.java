package com.taltalia.bell.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main thread, now or after a number of seconds.
 */
public class DelayUtil {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface TimerCallback {
        void onTimeout();
    }

    public interface MainThreadTask {
        void execute();
    }

    /**
     * Calls the callback on the main thread once the given number of seconds has passed.
     */
    public static void runAfter(int seconds, TimerCallback callback) {
        // The seconds become a long before the multiply, so a large count cannot overflow int.
        // Zero still posts, so the task waits its turn.
        mainHandler.postDelayed(callback::onTimeout, seconds * 1000L);
    }

    /**
     * Runs the task on the main thread as soon as the main looper gets to it.
     */
    public static void runOnMainThread(MainThreadTask task) {
        runAfter(0, task::execute);
    }
}
