/*
 * Plain holder of the channel's name, version, uid and token and the hub's uid, device id and app
 * id; every field starts as an empty string rather than null, though the setters accept null and
 * store it as given.
 */
package com.netease.yofun.external.data;

/**
 * The channel's and the hub's ids of the current session.
 */
public class ApiInfo {

    private String channel = "";
    private String channelVersion = "";
    private String channelUid = "";
    private String channelToken = "";
    /**
     * hubUid, hubDeviceId and hubAppId are the hub's ids, held next to the channel's so that both
     * sides of one session can be read from the same object.
     */
    private String hubUid = "";
    private String hubDeviceId = "";
    private String hubAppId = "";

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getChannelVersion() {
        return channelVersion;
    }

    public void setChannelVersion(String channelVersion) {
        this.channelVersion = channelVersion;
    }

    public String getChannelUid() {
        return channelUid;
    }

    public void setChannelUid(String channelUid) {
        this.channelUid = channelUid;
    }

    public String getChannelToken() {
        return channelToken;
    }

    public void setChannelToken(String channelToken) {
        this.channelToken = channelToken;
    }

    public String getHubUid() {
        return hubUid;
    }

    public void setHubUid(String hubUid) {
        this.hubUid = hubUid;
    }

    public String getHubDeviceId() {
        return hubDeviceId;
    }

    public void setHubDeviceId(String hubDeviceId) {
        this.hubDeviceId = hubDeviceId;
    }

    public String getHubAppId() {
        return hubAppId;
    }

    public void setHubAppId(String hubAppId) {
        this.hubAppId = hubAppId;
    }
}
