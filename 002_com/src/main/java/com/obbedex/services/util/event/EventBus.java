package com.obbedex.services.util.event;

import android.os.Looper;

import java.util.List;

/**
 * Posts events to the registered observers' {@link Subscribe} methods, on the UI thread.
 */
public interface EventBus {
    EventBus instance = new EventBusImpl("main", Looper.getMainLooper().getThread().getId());

    void register(Object observer) throws EventRegisterException, IllegalThreadStateException;

    void unregister(Object observer) throws IllegalThreadStateException;

    <T> List<Event<T>> post(T event) throws IllegalThreadStateException;
}
