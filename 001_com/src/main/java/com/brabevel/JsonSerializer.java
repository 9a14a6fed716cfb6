package com.brabevel;

import com.google.gson.Gson;

/**
 * Writes beans as JSON by their field names.
 */
public class JsonSerializer {
    private static final Gson GSON = new Gson();

    public static String toJson(Object value) {
        return GSON.toJson(value);
    }
}
