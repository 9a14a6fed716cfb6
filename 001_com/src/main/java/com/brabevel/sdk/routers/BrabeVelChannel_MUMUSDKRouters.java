/*
 * Puts one MuMuChannelSDK instance into the channel map under the key "MuMuChannelSDK" and adds
 * nothing to the statistics map.
 */
package com.brabevel.sdk.routers;

import com.brabevel.other.sdk.MuMuChannelSDK;
import com.brabevel.sdk.connector.IRouteLoad;

import java.util.HashMap;

public class BrabeVelChannel_MUMUSDKRouters implements IRouteLoad {
    @Override
    public void onInitChannels(HashMap<String,Object> maps) {
        maps.put("MuMuChannelSDK", new MuMuChannelSDK());
    }


    @Override
    public void onInitStatistics(HashMap<String,Object> maps) {}

}
