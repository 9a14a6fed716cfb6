/*
 * Opens the SDK's single SQLite database at version 1. On first creation, each of three stores
 * creates its own table.
 */
package com.obbedex.services.data.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The SDK's one database; each store creates its table here.
 */
public class SqliteHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "mumu_sdk.db";
    private static final int DB_VERSION = 1;

    public SqliteHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        LoginInfoStore.createTable(db);
        DeviceInfoStore.createTable(db);
        ClientIdStore.createTable(db);
    }

    /**
     * Empty, so raising DB_VERSION would run this without any changes, and new tables or columns
     * would not appear on existing installs.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
