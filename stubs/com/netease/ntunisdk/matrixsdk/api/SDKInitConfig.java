/*
 * Stand-in for the pay-channel SDK's outside API (com.netease.ntunisdk.matrixsdk.api), which is not
 * in the tree: only the members the project calls. SDKPayConfig is the project's own (002).
 */
package com.netease.ntunisdk.matrixsdk.api;

/**
 * Where orders go and whose they are. The Java system property {@value #HOST_PROPERTY}, when set
 * (e.g. "127.0.0.1:8443"), replaces the host given by setHost, so runs and tests reach a local
 * order server instead of the named one.
 */
public class SDKInitConfig {
    public static final String HOST_PROPERTY = "matrixsdk.host";

    private String host;
    private String appId;
    private String appKey;
    private String appChannel;
    private String sdkVersion;

    public void setHost(String host) {
        this.host = host;
    }

    public String getHost() {
        return System.getProperty(HOST_PROPERTY, host);
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppChannel(String appChannel) {
        this.appChannel = appChannel;
    }

    public String getAppChannel() {
        return appChannel;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    @Override
    public String toString() {
        return "host=" + getHost() + ",appId=" + appId + ",appChannel=" + appChannel + ",sdkVersion=" + sdkVersion;
    }
}
