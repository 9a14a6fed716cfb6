package com.netease.yofun.network.request;

/**
 * Called on the main thread with the parsed answer of a request whose code is 0.
 */
public interface Success<T> {
    void onSuccess(T response);
}
