package callback;

import android.content.Context;

/**
 * An ActionCallback that does nothing by default; screens override what they need.
 * An error is a failure: it reaches {@link #onFailure(Object)}.
 */
public class SimpleCallback implements ActionCallback {

    /**
     * Null when built with the no-argument constructor, so subclasses must check it before use.
     */
    protected Context context;

    public SimpleCallback() {
    }

    public SimpleCallback(Context context) {
        this.context = context;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onSuccess(Object data) {
    }

    @Override
    public void onFailure(Object data) {
    }

    @Override
    public void onError(Object data) {
        // A subclass that overrides onError ends this forwarding, and its onFailure then sees no
        // errors.
        onFailure(data);
    }

    @Override
    public void onFinish(Object data) {
    }
}
