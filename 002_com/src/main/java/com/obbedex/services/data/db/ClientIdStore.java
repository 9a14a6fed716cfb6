/*
 * Persists a client id string in its own SQLite table as an encrypted blob. Each save deletes
 * every row before inserting, so after a save the table holds one row and a read takes the first
 * row.
 */
package com.obbedex.services.data.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.obbedex.services.data.bean.DeviceInfo;

public class ClientIdStore extends SqliteStore<DeviceInfo> {
    private static final String TABLE_NAME = "MUMU_SDK_client_id";
    private static final String COLUMN_CLIENT_ID = "client_id";

    static void createTable(SQLiteDatabase db) {
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_NAME)
                .append("(")
                .append("_id ").append("integer primary key autoincrement, ")
                .append(COLUMN_CLIENT_ID).append(" TEXT ")
                .append(")");
        db.execSQL(builder.toString());
    }

    public ClientIdStore(Context context) {
        super(context);
    }

    @Nullable
    public String getClientId() {
        String clientId = null;
        // The whole table is queried and only the first row is used; an empty table gives null.
        Cursor c = getReadableDb().query(TABLE_NAME, null, null, null, null, null, null);
        try {
            if (c != null && c.moveToNext()) {
                byte[] data = c.getBlob(c.getColumnIndex(COLUMN_CLIENT_ID));
                // Bytes are decoded with the platform default charset, matching the getBytes call
                // in saveClientId.
                clientId = new String(decrypt(data));
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return clientId;
    }

    public void saveClientId(@NonNull String clientId) {
        SQLiteDatabase db = getReadableDb();
        // Deleting every row before the insert keeps at most one id in the table.
        db.delete(TABLE_NAME, null, null);

        ContentValues values = new ContentValues();
        byte[] data = encrypt(clientId.getBytes());
        values.put(COLUMN_CLIENT_ID, data);

        db.insert(TABLE_NAME, null, values);
    }

    public void clearClientId() {
        SQLiteDatabase db = getReadableDb();
        db.delete(TABLE_NAME, null, null);
    }

}
