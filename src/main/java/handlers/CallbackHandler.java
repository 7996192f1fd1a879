package handlers;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import callback.ActionCallback;

/**
 * Hands worker results to an ActionCallback on the main thread:
 * what 0 = start, 1 = success (the Bundle's "result", else obj), -1 = failure; then finish.
 */
public class CallbackHandler extends Handler {

    private final ActionCallback callback;

    public CallbackHandler(ActionCallback callback) {
        // Bound to the main looper, so callbacks run on the UI thread whatever thread sends the
        // message.
        super(Looper.getMainLooper());
        this.callback = callback;
    }

    @Override
    public void handleMessage(Message msg) {
        // With no callback, every message is dropped.
        if (callback == null) {
            return;
        }
        switch (msg.what) {
            case 0:
                callback.onStart();
                break;
            case 1:
                // A data Bundle takes precedence over obj. A Bundle without "result" yields null.
                Object result = msg.peekData() != null ? msg.getData().getSerializable("result") : msg.obj;
                callback.onSuccess(result);
                callback.onFinish(result);
                break;
            // Every what other than 0 and 1 counts as failure, not only -1. onFinish then gets
            // null.
            default:
                callback.onFailure(msg.obj);
                callback.onFinish(null);
                break;
        }
    }
}
