package font;

import android.os.Handler;
import android.os.Looper;

/**
 * The one Handler on the main looper that font results are delivered through.
 */
class MainThreadHandler {
    private static Handler handler;

    /**
     * Synchronized so that concurrent first calls still create only one Handler.
     */
    static synchronized Handler get() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }
}
