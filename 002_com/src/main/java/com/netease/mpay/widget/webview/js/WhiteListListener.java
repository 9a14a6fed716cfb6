/*
 * Hooks through which WebViewEx receives a new URL whitelist and opens URLs outside the view.
 */
package com.netease.mpay.widget.webview.js;

import java.util.ArrayList;

public interface WhiteListListener {

    /**
     * 白名单
     */
    void setWhiteList(ArrayList<String> data);

    /**
     * 外部浏览器打开
     */
    void openExternal(String url);

}
