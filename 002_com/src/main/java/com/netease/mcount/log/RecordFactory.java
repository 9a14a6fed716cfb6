/*
 * Chooses the parser by log type, "event" or "session"; any other type yields null.
 */
package com.netease.mcount.log;

public class RecordFactory {

    public static LogRecord create(String logType, byte[] data) {
        LogRecord record = null;
        if ("event".equals(logType)) {
            record = EventRecord.fromBytes(data);
        } else if ("session".equals(logType)) {
            record = SessionRecord.fromBytes(data);
        }
        return record;
    }
}
