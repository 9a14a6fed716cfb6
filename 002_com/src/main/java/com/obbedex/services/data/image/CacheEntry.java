package com.obbedex.services.data.image;

/**
 * One cached file: key is its name, stamp its name followed by its byte length.
 */
public class CacheEntry {
    public String key;
    public String stamp;
}
