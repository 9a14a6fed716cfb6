package com.brabevel;

import android.content.Context;

import com.brabevel.sdk.utils.LogUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Appends each entry of a LogBody as one JSON line to a file in the app's files folder.
 */
public class LogWriter {
    public static synchronized void write(Context context, String fileName, LogBody<?> logBody) {
        try (FileWriter writer = new FileWriter(new File(context.getFilesDir(), fileName), true)) {
            for (Object entry : logBody.getBody()) {
                writer.write(JsonSerializer.toJson(entry));
                writer.write('\n');
            }
        } catch (IOException e) {
            LogUtil.e("log " + fileName + ": " + e);
        }
    }
}
