package com.obbedex.services.util.event;

/**
 * One handling of a posted event: the observer, its method's tag and what the method returned.
 */
public class Event<T> {
    public final T event;
    public final Object observer;
    public final String tag;
    public final Object result;

    public Event(T event, Object observer, String tag, Object result) {
        this.event = event;
        this.observer = observer;
        this.tag = tag;
        this.result = result;
    }
}
