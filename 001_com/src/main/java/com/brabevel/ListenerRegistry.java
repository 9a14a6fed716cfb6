/*
 * Registers SdkListener instances, either unnamed or under a given name.
 */
package com.brabevel;

public interface ListenerRegistry {
    void addListener(SdkListener sdkListener);

    void addNamedListener(String listenerName, SdkListener sdkListener);
}
