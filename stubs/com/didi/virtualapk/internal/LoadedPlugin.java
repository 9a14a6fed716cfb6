/*
 * Stand-in for VirtualAPK's LoadedPlugin (outside code); the stand-in PluginManager creates none.
 */
package com.didi.virtualapk.internal;

public class LoadedPlugin {

    public ClassLoader getClassLoader() {
        return getClass().getClassLoader();
    }
}
