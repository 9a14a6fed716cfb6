package com.obbedex.services.api.network;

/** Connect and read timeouts of a {@link RetrofitClient}, in milliseconds. */
public class TimeoutConfig {
    final int connectTimeout;
    final int readTimeout;

    public TimeoutConfig(int connectTimeout, int readTimeout) {
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
    }
}
