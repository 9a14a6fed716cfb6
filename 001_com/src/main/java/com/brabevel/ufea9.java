package com.brabevel;

import com.brabevel.sdk.base.MWChannels;
import com.brabevel.sdk.connector.IRouteLoad;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Loads the plug-ins that the routers built into this app name. Asked for MWChannels it returns
 * the channel adapters, asked for another type the statistics plug-ins of that type. A router
 * that is not in the build is skipped.
 */
public class ufea9 {
    static final String[] ROUTERS = {
            "com.brabevel.sdk.routers.BrabeVelChannel_MUMUSDKRouters",
    };

    public static <T> List<T> ﺩ(Class<T> type) {
        List<T> plugins = new ArrayList<>();
        for (String name : ROUTERS) {
            HashMap<String, Object> maps = new HashMap<>();
            try {
                IRouteLoad router = (IRouteLoad) Class.forName(name).getDeclaredConstructor().newInstance();
                if (type == MWChannels.class) {
                    router.onInitChannels(maps);
                } else {
                    router.onInitStatistics(maps);
                }
            } catch (ReflectiveOperationException e) {
                continue;
            }
            for (Object plugin : maps.values()) {
                if (type.isInstance(plugin)) plugins.add(type.cast(plugin));
            }
        }
        return plugins;
    }
}
