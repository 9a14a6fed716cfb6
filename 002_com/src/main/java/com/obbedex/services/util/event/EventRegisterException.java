package com.obbedex.services.util.event;

/**
 * An observer's {@link Subscribe} methods are malformed.
 */
public class EventRegisterException extends RuntimeException {
    public EventRegisterException(String message) {
        super(message);
    }
}
