/*
 * Keeps one current Context and a set of listeners, and hands the context to every listener when
 * it is set, and to a new listener at once if a context is already present.
 */
package app.context;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public final class ContextProvider {
    /**
     * The copy-on-write set lets setContext iterate over a snapshot, so listeners added or removed
     * during a callback cause no error; adding the same listener twice keeps one entry.
     */
    private final Set<OnContextAvailableListener> onContextAvailableListeners =
            new CopyOnWriteArraySet<>();

    private volatile Context context;

    public void clearContext() {
        context = null;
    }

    /**
     * The listener is called before it is stored, so it is not called twice for this context, and
     * it is called again on every later setContext.
     */
    public void addOnContextAvailableListener(OnContextAvailableListener listener) {
        if (context != null) {
            listener.onContextAvailable(context);
        }
        onContextAvailableListeners.add(listener);
    }

    /**
     * Any value, null included, is stored and then passed to every registered listener.
     */
    public void setContext(Context context) {
        this.context = context;
        for (OnContextAvailableListener onContextAvailableListener : onContextAvailableListeners) {
            onContextAvailableListener.onContextAvailable(context);
        }
    }

    public void removeOnContextAvailableListener(OnContextAvailableListener listener) {
        onContextAvailableListeners.remove(listener);
    }
}
