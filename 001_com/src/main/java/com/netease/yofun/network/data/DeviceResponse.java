package com.netease.yofun.network.data;

/**
 * Answer of device_init: the hub's id and key for this device.
 */
public class DeviceResponse {

    private String deviceId = "";
    private String deviceKey = "";

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceKey() {
        return deviceKey;
    }
}
