package com.brabevel;

/**
 * Callback handed to HttpRequester's requests.
 */
public interface ResponseCallback {
}
