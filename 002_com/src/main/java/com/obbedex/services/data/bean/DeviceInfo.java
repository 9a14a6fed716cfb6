package com.obbedex.services.data.bean;

/**
 * The device id and key the server gave this install (DeviceInfoStore keeps one).
 */
public class DeviceInfo {
    public String deviceId;
    public String deviceKey;

    public DeviceInfo(String deviceId, String deviceKey) {
        this.deviceId = deviceId;
        this.deviceKey = deviceKey;
    }
}
