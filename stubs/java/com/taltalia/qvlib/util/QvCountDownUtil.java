/*
 * Stand-in for the maker's helper library (qvlib): a countdown clock on the main thread. After
 * start() the listener hears onCount(seconds left) at once and then every second, and onComplete()
 * when the time is up; release() stops it.
 */
package com.taltalia.qvlib.util;

import android.os.Handler;
import android.os.Looper;

public class QvCountDownUtil {

    public interface Listener {
        void onComplete();

        void onCount(int second);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private int timeOut;
    private int left;
    private Listener listener;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (left <= 0) {
                if (listener != null) listener.onComplete();
                return;
            }
            if (listener != null) listener.onCount(left);
            left--;
            handler.postDelayed(this, 1000);
        }
    };

    public QvCountDownUtil() {
    }

    /** Length of the countdown in seconds. */
    public void setTimeOut(int second) {
        this.timeOut = second;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void start() {
        handler.removeCallbacks(tick);
        left = timeOut;
        handler.post(tick);
    }

    public void release() {
        handler.removeCallbacks(tick);
    }
}
