/*
 * Immutable holder of an error, a payload and an extra object; the EventBus argument is not
 * stored.
 */
package app.events;

import org.greenrobot.eventbus.EventBus;

public final class ErrorEvent {
    public final Throwable error;
    public final Object payload;
    public final Object extra;

    public ErrorEvent(EventBus eventBus, Throwable error, Object payload, Object extra) {
        this.error = error;
        this.payload = payload;
        this.extra = extra;
    }
}
