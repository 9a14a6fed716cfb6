/*
 * Stand-in, not product code: the remembered-accounts provider of the companion store app
 * (content://com.obbedex.store.login.provider/login), which the SDK's share login reads and
 * writes. One row per account (user_id), kept in an in-memory SQLite table; newest first.
 * Register it under that authority (tests: Robolectric.setupContentProvider).
 */
package com.obbedex.stub.store;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class LoginStoreProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE login (user_id INTEGER PRIMARY KEY ON CONFLICT REPLACE, game_user_id TEXT,"
                + " mobile TEXT, timestamp INTEGER, platform_token TEXT)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        return db.query("login", projection, selection, args, null, null, order != null ? order : "timestamp DESC");
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return Uri.withAppendedPath(uri, String.valueOf(db.insert("login", null, values)));
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete("login", selection, args);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update("login", values, selection, args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
