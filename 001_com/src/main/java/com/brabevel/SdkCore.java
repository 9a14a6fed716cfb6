/*
 * Declares the SDK entry operations for setup, logging level, channel and event reporting.
 * getInstance returns the same BrabeVelChannel.INSTANCE reference on every call.
 */
package com.brabevel;

import java.util.HashMap;

public interface SdkCore {
    /** The channel that the game's calls go to. */
    static BrabeVelChannel getInstance() {
        return BrabeVelChannel.INSTANCE;
    }

    void initialize();

    void setLogLevel(int level);

    void setChannel(String channel);

    void reportEvent(String event, String data, String info, String anchor, String key, int type);

    void uploadParams(String value, HashMap<String, String> map);

    void sendEvent(String ext);
}
