package com.brabevel.sdk.connector;

import java.util.HashMap;

/**
 * A router puts the plug-ins of one build under their names: channel adapters and statistics.
 */
public interface IRouteLoad {
    void onInitChannels(HashMap<String, Object> maps);

    void onInitStatistics(HashMap<String, Object> maps);
}
