package com.brabevel.yysdk.bean;

/**
 * Third-party login settings of the game's configuration: the WeChat app id.
 */
public class ThirdPartyLoginDataBean {
    private String wx_appid;

    public String getWx_appid() {
        return wx_appid;
    }
}
