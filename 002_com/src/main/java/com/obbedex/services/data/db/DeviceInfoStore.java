/*
 * Stores the device id and device key as one row of two encrypted blob columns in SQLite. Saving
 * deletes all rows first, and reading returns the first row, or null for an empty table.
 */
package com.obbedex.services.data.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.obbedex.services.data.bean.DeviceInfo;

public class DeviceInfoStore extends SqliteStore<DeviceInfo> {
    private static final String TABLE_NAME = "MUMU_SDK_device_info";
    private static final String COLUMN_DEVICE_ID = "device_id";
    private static final String COLUMN_DEVICE_KEY = "device_key";

    static void createTable(SQLiteDatabase db) {
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_NAME)
                .append("(")
                .append("_id ").append("integer primary key autoincrement, ")
                .append(COLUMN_DEVICE_ID).append(" TEXT , ")
                .append(COLUMN_DEVICE_KEY).append(" TEXT ")
                .append(")");
        db.execSQL(builder.toString());
    }

    public DeviceInfoStore(Context context) {
        super(context);
    }

    @Nullable
    public DeviceInfo getDeviceInfo() {
        DeviceInfo info = null;
        // Both values are read from the same row, so the id and key returned together come from
        // one save.
        Cursor c = getReadableDb().query(TABLE_NAME, null, null, null, null, null, null);
        try {
            if (c != null && c.moveToNext()) {
                byte[] data = c.getBlob(c.getColumnIndex(COLUMN_DEVICE_ID));
                // Decoded with the platform default charset, matching the getBytes calls in
                // saveDeviceInfo.
                String deviceId = new String(decrypt(data));
                byte[] data2 = c.getBlob(c.getColumnIndex(COLUMN_DEVICE_KEY));
                String deviceKey = new String(decrypt(data2));
                info = new DeviceInfo(deviceId, deviceKey);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return info;
    }

    public void saveDeviceInfo(@NonNull DeviceInfo info) {
        SQLiteDatabase db = getReadableDb();
        // Clearing first keeps a single row; DataManager.saveDeviceInfo also clears before calling
        // this.
        db.delete(TABLE_NAME, null, null);

        ContentValues values = new ContentValues();
        // deviceId and deviceKey must both be non-null, because each is turned into bytes before
        // encryption.
        byte[] bytesId = encrypt(info.deviceId.getBytes());
        values.put(COLUMN_DEVICE_ID, bytesId);
        byte[] bytesKey = encrypt(info.deviceKey.getBytes());
        values.put(COLUMN_DEVICE_KEY, bytesKey);

        db.insert(TABLE_NAME, null, values);
    }

    public void clearDeviceInfo() {
        SQLiteDatabase db = getReadableDb();
        // Removes the row only; DataManager resets its own cached field and the API client's
        // device id itself.
        db.delete(TABLE_NAME, null, null);
    }

}
