/*
 * Wraps one event object; the EventBus argument is ignored.
 */
package app.events;

import org.greenrobot.eventbus.EventBus;

public final class EventHolder {
    public final Object event;

    public EventHolder(EventBus eventBus, Object event) {
        this.event = event;
    }
}
