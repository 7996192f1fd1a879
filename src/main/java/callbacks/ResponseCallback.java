package callbacks;

/**
 * Reply of one command sent to a doorbell.
 */
public interface ResponseCallback {

    /**
     * ret and data come from the doorbell's reply to the one command sent.
     */
    void onSuccess(int ret, byte[] data);

    void onFailed(int error);
}
