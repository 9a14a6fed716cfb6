/*
 * Keeps one SQLite row per account: a flag column that is 1 when the record is the prior login, a
 * key column holding the hash of the uid string, and an encrypted serialized LoginInfo. Saves
 * replace any row with the same key. List reads put prior records first and delete rows that fail
 * to decode, and getActiveLogin returns the first row whose flag is 1. Every key is built by
 * toHashKey, so saves, lookups and deletes for the same uid agree.
 */
package com.obbedex.services.data.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.obbedex.services.data.bean.LoginInfo;
import com.obbedex.services.data.crypto.FileDataUtil;
import com.obbedex.services.util.Logger;

import java.io.Serializable;
import java.util.ArrayList;

public class LoginInfoStore extends SqliteStore<LoginInfo> {
    private static final String TABLE_NAME = "MUMU_SDK_1";
    private static final String COLUMN_FLAG = "sdk_flag";
    private static final String COLUMN_KEY = "sdk_key";
    private static final String COLUMN_INFO = "sdk_info";

    static void createTable(SQLiteDatabase db) {
        String createSql = "create table " + TABLE_NAME
                + "(_id integer primary key autoincrement, "
                + COLUMN_FLAG + " INTEGER , "
                + COLUMN_KEY + " TEXT , "
                + COLUMN_INFO + " TEXT "
                + ")";
        db.execSQL(createSql);
    }
    
    public LoginInfoStore(Context context) {
        super(context);
    }

    public void saveLogin(LoginInfo loginInfo) {
        // Example: uid 1001 becomes "1001", whose String.hashCode is 1507424, so the key is
        // "1507424".
        String key = toHashKey(loginInfo.getUid() + "");
        SQLiteDatabase db = getWritableDb();
        // Delete then insert acts as an upsert: at most one row per key remains after each save.
        db.delete(TABLE_NAME, COLUMN_KEY + " = ? ", new String[]{key});
        db.insert(TABLE_NAME, null, toContentValues(loginInfo));
    }

    public void removeLogin(LoginInfo login) {
        if (login != null) {
            // A null login is ignored.
            removeLoginByKey(toHashKey(login.getUid() + ""));
        }
    }

    private void removeLoginByKey(String key) {
        // hasKey returns false when its query fails, and then nothing is deleted.
        if (!TextUtils.isEmpty(key) && hasKey(key)) {
            SQLiteDatabase db = getWritableDb();
            db.delete(TABLE_NAME, COLUMN_KEY + " = ? ",
                    new String[]{key});
        }
    }

    @NonNull
    public ArrayList<LoginInfo> getLoginList() {
        ArrayList<LoginInfo> loginList = new ArrayList<>();
        ArrayList<String> invalidKeys = new ArrayList<>();
        Cursor cursor = getReadableDb().rawQuery("select * from " + TABLE_NAME, null);
        while (cursor.moveToNext()) {
            LoginInfo loginInfo = deserializeLogin(cursor.getBlob(cursor.getColumnIndex(COLUMN_INFO)));
            if (loginInfo != null) {
                // Prior-login records are inserted at index 0, so with several of them the last
                // one read ends up first; other records follow in table order.
                if (loginInfo.isPriorLogin()) {
                    loginList.add(0, loginInfo);
                } else {
                    loginList.add(loginInfo);
                }
            } else {
                // Rows whose blob does not yield a LoginInfo are collected by key for deletion.
                String key = cursor.getString(cursor.getColumnIndex(COLUMN_KEY));
                if (key != null) {
                    invalidKeys.add(key);
                }
            }
        }
        cursor.close();

        // Invalid rows are deleted after the scan and the cursor close, so later calls no longer
        // see them.
        for (String invalidKey : invalidKeys) {
            removeLoginByKey(invalidKey);
        }
        return loginList;
    }

    public LoginInfo getActiveLogin() {
        SQLiteDatabase db = getReadableDb();
        String selection = COLUMN_FLAG + " = ?";
        String[] selectionArgs = new String[] { "1" };
        Cursor cursor = db.query(TABLE_NAME,
                new String[] {COLUMN_FLAG, COLUMN_INFO}, selection, selectionArgs, null, null, null);
        LoginInfo loggedInfo = null;
        // Only the first matching row is read; with no row flagged 1 the result is null.
        if (cursor.moveToFirst()) {
            loggedInfo = deserializeLogin(cursor.getBlob(cursor.getColumnIndex(COLUMN_INFO)));
        }
        cursor.close();
        return loggedInfo;
    }

    private ContentValues toContentValues(LoginInfo loginInfo) {
        ContentValues values = new ContentValues();
        // The flag mirrors isPriorLogin, which is what getActiveLogin filters on.
        values.put(COLUMN_FLAG, loginInfo.isPriorLogin() ? 1 : 0);
        values.put(COLUMN_KEY, toHashKey(loginInfo.getUid() + ""));
        values.put(COLUMN_INFO, serializeLogin(loginInfo));
        return values;
    }

    boolean hasKey(String key) {
        try {
            SQLiteDatabase db = getReadableDb();
            Cursor cursor = db.query(TABLE_NAME,
                    new String[] {COLUMN_KEY},
                    COLUMN_KEY + " = ?",
                    new String[] {key}, null, null, null);
            try {
                while (cursor != null && cursor.moveToNext()) {
                    String sdkKey = cursor.getString(cursor.getColumnIndex(COLUMN_KEY));
                    // The query already filters on the key; this compares the value read back
                    // before reporting a match.
                    if (key.equals(sdkKey)) {
                        return true;
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            // Errors are logged and treated as the key being absent.
            Logger.logException(e);
        }
        return false;
    }

    private LoginInfo deserializeLogin(byte[] object) {
        Object data = FileDataUtil.deserialize(decrypt(object));
        return (LoginInfo) (data == null ? null : data);
    }

    private byte[] serializeLogin(Serializable object) {
        byte[] data = FileDataUtil.serialize(object);
        // If serialization fails, the info column receives null instead of encrypted bytes.
        return data == null ? null : encrypt(data);
    }

    private static String toHashKey(String tag) {
        if (TextUtils.isEmpty(tag)) {
            throw new NullPointerException("Tag can't be null!");
        }
        return String.valueOf(tag.hashCode());
    }

}
