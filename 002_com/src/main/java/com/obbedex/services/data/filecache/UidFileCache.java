/*
 * Keys a FileCache by uid. Subclasses supply uidOf, and lookup, containment and replacement all
 * compare the uid's decimal string with typeFlag. The file sits under the app's files dir, at a
 * name each subclass chooses.
 */
package com.obbedex.services.data.filecache;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;

/**
 * A FileCache of this app holding one item per uid in its own file; typeFlag is the uid.
 */
abstract class UidFileCache<T> extends FileCache<T> {
    private final String path;

    UidFileCache(Context context, String fileName) {
        super(context);
        path = context.getFilesDir() + File.separator + fileName;
    }

    protected abstract int uidOf(T item);

    @Override
    protected T find(String typeFlag, ArrayList<T> items) {
        for (T item : items) {
            // This is a string comparison, so a typeFlag such as "007" never matches uid 7.
            if (String.valueOf(uidOf(item)).equals(typeFlag)) {
                return item;
            }
        }
        return null;
    }

    @Override
    protected void clear() {
        new File(path).delete();
    }

    @Override
    protected String getFilePath() {
        return path;
    }

    @Override
    protected boolean containsItem(T itemA, ArrayList<T> items) {
        return find(String.valueOf(uidOf(itemA)), items) != null;
    }

    @Override
    protected boolean replaceItem(T itemA, ArrayList<T> items) {
        T old = find(String.valueOf(uidOf(itemA)), items);
        if (old == null) {
            return false;
        }
        // Keeps the old item's position in the list. indexOf finds the first element equal to old,
        // which is that element unless T's equals treats an earlier one as equal.
        items.set(items.indexOf(old), itemA);
        return true;
    }
}
