package app.cancel;

import android.os.Build;
import android.os.CancellationSignal;

/**
 * compat with android API levels
 */
public final class CancellationHelper {

    private boolean cancelled;

    private boolean running;

    private OnCancelListener onCancelListener;

    /**
     * The {@link Object} is actually a {@link android.os.CancellationSignal} instance.
     */
    private Object cancellationSignal;

    /**
     * Wait while {@link #running} is set. Used to block while the listener is called.
     */
    private void waitWhileRunning() {
        while (this.running) {
            try {
                wait();
            } catch (InterruptedException ignored) {

            }
        }
    }

    /**
     * Cancels the operation once, notifying the listener and the platform signal.
     */
    public void cancel() {
        OnCancelListener listener;
        Object signal;
        // Only the first call gets past this block, so the listener and the platform signal are
        // each notified at most once.
        synchronized (CancellationHelper.this) {
            if (cancelled) {
                return;
            }
            cancelled = true;
            // While running is set, setOnCancelListener waits, so the listener being called is not
            // swapped out mid-call.
            running = true;
            listener = onCancelListener;
            signal = cancellationSignal;
        }
        // Both callbacks run outside the lock so that they can call back into this object without
        // deadlocking.
        try {
            if (listener != null) {
                listener.onCancel();
            }
            if (signal != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                ((CancellationSignal)signal).cancel();
            }
        } finally {
            // Cleared in finally so waiters are released even if a callback throws.
            synchronized (CancellationHelper.this) {
                running = false;
                notifyAll();
            }
        }
    }

    /**
     * Returns true if the operation has been canceled.
     *
     * @return True if the operation has been canceled.
     */
    public boolean isCancelled() {
        synchronized (CancellationHelper.this) {
            return cancelled;
        }
    }

    /**
     * Sets the cancellation listener to be called when canceled.
     *
     * If {@link #cancel()} has already been called, then the provided
     * listener is invoked immediately.
     *
     * @param listener The cancellation listener, or null to remove the current listener.
     */
    public void setOnCancelListener(OnCancelListener listener) {
        synchronized (CancellationHelper.this) {
            // Waits for an in-flight cancel() to finish; wait() releases the monitor, so cancel()
            // can take it to clear running.
            waitWhileRunning();
            if (this.onCancelListener == listener) {
                return;
            }
            this.onCancelListener = listener;
            // A new listener set after cancellation is called once here, outside the lock.
            if (!cancelled || this.onCancelListener == null) {
                return;
            }
            listener = this.onCancelListener;
        }
        listener.onCancel();
    }

    public interface OnCancelListener {
        void onCancel();
    }
}
