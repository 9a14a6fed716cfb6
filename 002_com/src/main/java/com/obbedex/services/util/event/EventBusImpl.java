/*
 * Dispatches posted objects by reflection to observer methods annotated with Subscribe, matched on
 * the exact class of the event. register scans an observer's class once, caching its
 * event-type-to-method map and each method's annotation in static maps shared by all instances,
 * then adds the observer to this instance's list. post looks up each observer's map and collects
 * an Event for every handler it invokes. unregister, post, and register when not paused must run
 * on the thread whose ID was given to the constructor.
 */
package com.obbedex.services.util.event;

import android.util.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class EventBusImpl implements EventBus {

    private final String name;
    private final long threadId;
    private final List<Object> observers = new ArrayList<>();
    private static final HashMap<Class, Map<Class, Method>> subscriberMethods = new HashMap<>();
    private static final HashMap<Method, Subscribe> methodAnnotations = new HashMap<>();
    private boolean paused = false;

    EventBusImpl(String name, long threadId) {
        this.name = name;
        this.threadId = threadId;
    }

    /**
     * Walks from the class up through its superclasses, stopping before Object, and records one
     * method per parameter type. A second annotated method taking the same type anywhere in the
     * hierarchy throws, for example an overriding method annotated in both subclass and
     * superclass. An annotated method without exactly one parameter also throws. The class's map
     * is cached only when the scan finishes.
     */
    private static void scanSubscriberMethods(Class clazz) throws EventRegisterException {
        // scan class and cache the result
        if (!subscriberMethods.containsKey(clazz)) {
            // walk up the class hierarchy to include superclass methods
            Class operateClazz = clazz;
            Map<Class, Method> result = new HashMap<>();
            while (operateClazz != Object.class) {
                // find all declared methods with subscribe annotation
                Method[] declaredMethods = operateClazz.getDeclaredMethods();
                for (Method method : declaredMethods) {
                    if (!method.isAnnotationPresent(Subscribe.class)) {
                        continue;
                    }
                    Class[] params = method.getParameterTypes();
                    if (params.length != 1) {
                        throw new EventRegisterException("Observer function should contain one argument");
                    }
                    if (result.containsKey(params[0])) {
                        throw new EventRegisterException("Event type " + params[0].getSimpleName() + " has already been setDelegate!");
                    }
                    result.put(params[0], method);
                    methodAnnotations.put(method, method.getAnnotation(Subscribe.class));
                }
                operateClazz = operateClazz.getSuperclass();
            }
            subscriberMethods.put(clazz, result);
        }
    }

    @Override
    public void register(Object observer) throws EventRegisterException, IllegalThreadStateException {
        if (!paused) {
            if (Thread.currentThread().getId() != threadId) {
                throw new IllegalThreadStateException("setDelegate should only be called in ui thread");
            }
            if (observers.contains(observer)) {
                throw new RuntimeException("Observer " + observer.toString() + " has already bean setDelegate!");
            }

            Class clazz = observer.getClass();
            // The scan runs before the observer is added, so a class that fails scanning is never
            // registered.
            scanSubscriberMethods(clazz);
            observers.add(observer);
        }
    }

    @Override
    public void unregister(Object observer) throws IllegalThreadStateException {
        Log.d("EventBusImpl", "unregister: observer = " + observer);
        if (Thread.currentThread().getId() != threadId) {
            throw new IllegalThreadStateException("unregister should only be called in ui thread");
        }
        // Removes the first element equal to the observer; an observer that was never registered
        // is ignored.
        observers.remove(observer);
        if (observers != null) {
            Log.d("EventBusImpl", "unregister: mObservers size = " + observers.size());
        }
    }

    @Override
    public <T> List<Event<T>> post(T event) throws IllegalThreadStateException {
        if (Thread.currentThread().getId() != threadId) {
            throw new IllegalThreadStateException("post should only be called in ui thread");
        }
        List<Event<T>> handlers = new ArrayList<>();

        if (paused) {
            return handlers;
        }

        Class eventType = event.getClass();
        // Iterates a copy so handlers may register or unregister during dispatch without
        // disturbing this loop. Observers added now receive only later posts, and observers
        // removed mid-dispatch still get this event.
        ArrayList<Object> observersCopy = (ArrayList<Object>) ((ArrayList<Object>) observers).clone();
        for (Object observer : observersCopy) {
            Class observerType = observer.getClass();
            Map<Class, Method> eventHandlers = subscriberMethods.get(observerType);
            // Matching uses the event's exact runtime class, so a handler whose parameter is a
            // supertype or interface of the event is not called.
            if (!eventHandlers.containsKey(eventType)) {
                continue;
            }
            Method handlerMethod = eventHandlers.get(eventType);
            // setAccessible lets private handler methods be invoked. An exception from the handler
            // or from reflection is printed, that handler gets no entry in the returned list, and
            // the remaining observers are still called.
            try {
                handlerMethod.setAccessible(true);
                Subscribe annotation = methodAnnotations.get(handlerMethod);
                // Each Event holds the posted object, the observer, the annotation's value and the
                // handler's return value, which is null for a void method.
                Event<T> e = new Event<>(event, observer, annotation.value(), handlerMethod.invoke(observer, event));

                handlers.add(e);
            } catch (Throwable e) {
                e.printStackTrace();
                // ignore this handler
            }
        }
        return handlers;
    }
}
