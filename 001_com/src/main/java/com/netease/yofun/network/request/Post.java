package com.netease.yofun.network.request;

/**
 * A POST of mContent as a JSON body, signed when mSign is set. Created as an anonymous subclass,
 * new Post&lt;Answer&gt;(url) {{ ... }}, so that the answer's type can be read.
 */
public abstract class Post<T> extends Request<T> {

    public Post(String url) {
        super(url, true);
    }
}
