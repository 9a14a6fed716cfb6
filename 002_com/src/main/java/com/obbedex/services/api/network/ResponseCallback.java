package com.obbedex.services.api.network;

/** The name most callers use for {@link NetworkCallback}. */
public interface ResponseCallback<T> extends NetworkCallback<T> {
}
