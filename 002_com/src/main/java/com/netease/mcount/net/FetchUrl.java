package com.netease.mcount.net;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Posts JSON to the count server and hands back the raw answer.
 */
public class FetchUrl {

    public static class FetchResult {
        public int statusCode;
        public byte[] body;
        public HashMap<String, String> headers;
    }

    /**
     * code: 1 encoding, 2 state, 3 I/O, 4 protocol, 5 method, 6 SSL, 7 url, 9 other.
     */
    public static class FetchUrlException extends Exception {
        public final int code;

        public FetchUrlException(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    public static FetchResult fetch(String url, HashMap<String, String> headers, JSONObject data,
                                    int connectTimeout, int readTimeout) throws FetchUrlException {
        return new HttpUrlConnectionFetcher().postJson(url, headers, data, connectTimeout, readTimeout);
    }
}
