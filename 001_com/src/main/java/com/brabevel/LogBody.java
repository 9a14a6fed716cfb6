/*
 * Holds a list of entries for one log write. setBody replaces the whole list with a single entry.
 */
package com.brabevel;

import java.util.ArrayList;

/**
 * Entries written together to a log file.
 */
public class LogBody<T> {
    private final ArrayList<T> body = new ArrayList<>();

    public void setBody(T entry) {
        body.clear();
        body.add(entry);
    }

    public void add(T entry) {
        body.add(entry);
    }

    /**
     * Returns the list itself, so changes made through it change this body.
     */
    public ArrayList<T> getBody() {
        return body;
    }
}
