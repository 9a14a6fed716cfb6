/*
 * Stand-in for the QuickSDK framework's result callback of extended functions (outside code,
 * not served by a registry). Only the member the project calls.
 */
package com.quicksdk;

import org.json.JSONObject;

public interface BaseCallBack {
    void onSuccess(JSONObject result);
}
