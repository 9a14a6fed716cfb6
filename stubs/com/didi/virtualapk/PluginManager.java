/*
 * Stand-in for VirtualAPK's PluginManager (outside code): it loads no plug-in, so the hub finds no
 * plug-in class loader and runs only when its wrapper is packed in.
 */
package com.didi.virtualapk;

import android.content.Context;

import com.didi.virtualapk.internal.LoadedPlugin;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PluginManager {

    private static PluginManager instance;

    private final List<LoadedPlugin> plugins = new ArrayList<>();

    public static synchronized PluginManager getInstance(Context context) {
        if (instance == null) {
            instance = new PluginManager();
        }
        return instance;
    }

    public void init() {
    }

    public void loadPlugin(File apk) throws Exception {
        throw new UnsupportedOperationException("plug-in loading is not available: " + apk);
    }

    public List<LoadedPlugin> getAllLoadedPlugins() {
        return plugins;
    }
}
