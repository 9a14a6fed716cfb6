/*
 * Loads a plugin APK shipped in the assets as core.apk through the VirtualAPK PluginManager and
 * returns the first loaded plugin's class loader, or null when none is loaded. The asset is copied
 * and loaded only when no plugin is loaded yet, so later calls reuse the existing plugin.
 */
package com.netease.yofun.core;

import android.app.Application;
import android.content.res.AssetManager;

import com.didi.virtualapk.PluginManager;
import com.didi.virtualapk.internal.LoadedPlugin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;

public class PluginLoader {

    public static ClassLoader getPluginClassLoader(Application application) {
        PluginManager pluginManager = PluginManager.getInstance(application);

        pluginManager.init();

        if (PluginManager.getInstance(application).getAllLoadedPlugins().isEmpty()) {
            try {
                // open plugin apk from assets
                File file = new File(application.getFilesDir(), "core.apk");
                // Overwrites any earlier core.apk in filesDir; try-with-resources closes both
                // streams even if copying fails. A caught failure leaves the list empty, so the
                // method returns null.
                try (InputStream inputStream = application.getAssets().open("core.apk", AssetManager.ACCESS_STREAMING);
                     FileOutputStream outputStream = new FileOutputStream(file)) {
                    byte[] buffer = new byte[1024];
                    int read;
                    while ((read = inputStream.read(buffer)) > 0) {
                        outputStream.write(buffer, 0, read);
                    }
                }
                // load plugin
                pluginManager.loadPlugin(file);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        List<LoadedPlugin> loadedPlugins = pluginManager.getAllLoadedPlugins();

        if (!loadedPlugins.isEmpty()) {
            // When several plugins are loaded, only the first in the list is used.
            return loadedPlugins.get(0).getClassLoader();
        } else {
            return null;
        }

    }


}
