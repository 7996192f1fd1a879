package font;

import android.os.Handler;

/**
 * Hands the outcome of a font request to the caller's callback on the caller's handler: the
 * typeface on success, the status code otherwise.
 */
class FontResultReceiver {
    private final FontProvider.FontResultCallback callback;
    private final Handler handler;

    FontResultReceiver(FontProvider.FontResultCallback callback, Handler handler) {
        this.callback = callback;
        this.handler = handler;
    }

    /**
     * Posts instead of calling directly, so the callback runs on the handler's thread whichever
     * thread reports. Each result leads to exactly one of onFontReady or onFailed.
     */
    void onResult(final FontLoader.TypefaceResult result) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (result.isSuccess()) {
                    callback.onFontReady(result.typeface);
                } else {
                    callback.onFailed(result.status);
                }
            }
        });
    }
}
