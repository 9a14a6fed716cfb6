/*
 * Base for the SQLite stores: each instance builds its own SqliteHelper for database access and
 * offers encrypt and decrypt with the key CryptoUtil.getKey returns for the stored context.
 */
package com.obbedex.services.data.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.obbedex.services.data.crypto.CryptoUtil;

public abstract class SqliteStore<T> {
    private SqliteHelper dbHelper;
    private Context context;

    public SqliteStore(Context context) {
        dbHelper = new SqliteHelper(context);
        this.context = context;
    }

    protected SQLiteDatabase getWritableDb() {
        return dbHelper.getWritableDatabase();
    }

    protected SQLiteDatabase getReadableDb() {
        return dbHelper.getReadableDatabase();
    }

    public byte[] encrypt(byte[] data) {
        // The key is fetched on every call rather than held in a field.
        return CryptoUtil.encrypt(data, CryptoUtil.getKey(context));
    }

    public byte[] decrypt(byte[] data) {
        return CryptoUtil.decrypt(data, CryptoUtil.getKey(context));
    }

}
