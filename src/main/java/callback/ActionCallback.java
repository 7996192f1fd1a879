package callback;

/**
 * Result of an asynchronous action: started, succeeded, failed, or finished.
 */
public interface ActionCallback {

    void onStart();

    void onSuccess(Object data);

    void onFailure(Object data);

    /**
     * Kept apart from onFailure; SimpleCallback forwards it to onFailure by default.
     */
    void onError(Object data);

    void onFinish(Object data);
}
