package com.netease.yofun.network.request;

/**
 * A GET. Created as an anonymous subclass, new Get&lt;Answer&gt;(url) {{ ... }}, so that the answer's
 * type can be read.
 */
public abstract class Get<T> extends Request<T> {

    public Get(String url) {
        super(url, false);
    }
}
