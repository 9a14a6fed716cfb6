package com.obbedex.services.api.network;

/**
 * Result of an {@link Observable} request. Both methods are called on the request's worker
 * thread, not on the main thread.
 */
public interface NetworkCallback<T> {
    /** The parsed envelope of type T. */
    void onResponse(Object response);

    /** The request failed, or its body was not a JSON object. */
    void onNetworkError(Exception e);
}
