package com.netease.yofun.network.request;

/**
 * Called on the main thread with the server's code and message, or with 9000 when the request got
 * no readable answer.
 */
public interface Fail {
    void onFail(int code, String message);
}
