package com.netease.ntunisdk.matrixsdk.base.utils;

/**
 * Result of a queued request, called on the queue's thread.
 */
public interface HTTPCallback {
    /**
     * @param result the response body (error statuses included), or null when no answer came
     * @param transparam the item's transParam
     * @return true to send the request again while the item has retries left
     */
    boolean processResult(String result, String transparam);
}
