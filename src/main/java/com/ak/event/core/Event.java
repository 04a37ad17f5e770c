/*
 * Mutable holder for one dispatched payload; the same instance goes to every listener and is kept
 * as the source's last event.
 */
package com.ak.event.core;

/**
 * One event sent by an {@link EventSource}. The payload may be replaced by a listener.
 */
public final class Event {
    public Object data;

    public Event(Object data) {
        this.data = data;
    }
}
