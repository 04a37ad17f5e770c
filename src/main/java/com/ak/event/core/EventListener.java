/*
 * Contract for EventSource subscribers, with a flag that chooses whether registering replays the
 * latest event.
 */
package com.ak.event.core;

public interface EventListener {
    /**
     * true: on register, the listener also gets the source's most recent event at once.
     */
    boolean isSticky();

    void onEvent(EventSource source, Event event);
}
