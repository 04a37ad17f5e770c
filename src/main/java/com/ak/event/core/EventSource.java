/*
 * Holds a listener list and the most recent event. dispatch stores the event, then notifies
 * listeners in registration order; register replays the stored event to a newly added sticky
 * listener.
 */
package com.ak.event.core;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Sends events to its registered listeners, on the thread that dispatches them.
 */
public abstract class EventSource {
    /**
     * Copy-on-write, so dispatch can iterate while another thread registers; a listener added
     * mid-dispatch is not called for that event.
     */
    private final CopyOnWriteArrayList<EventListener> listeners = new CopyOnWriteArrayList<EventListener>();
    private volatile Event lastEvent;

    public void register(EventListener listener) {
        // addIfAbsent makes a repeated register a no-op, so a sticky listener is not replayed
        // twice.
        if (listeners.addIfAbsent(listener) && listener.isSticky()) {
            Event last = lastEvent;
            if (last != null) {
                listener.onEvent(this, last);
            }
        }
    }

    protected void dispatch(Object data) {
        Event event = new Event(data);
        lastEvent = event;
        for (EventListener listener : listeners) {
            listener.onEvent(this, event);
        }
    }
}
