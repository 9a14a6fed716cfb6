/*
 * Holds one session entry, an id and a timestamp, stored as a String map under keys "0" and "1"
 * through the LogRecord helpers.
 */
package com.netease.mcount.log;

import java.util.HashMap;

public class SessionRecord extends LogRecord {

    public String timestamp;
    public String sessionId;

    @Override
    public byte[] serialize() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("0", sessionId);
        map.put("1", timestamp);
        return serializeObject(map);
    }

    @Override
    public boolean isValid() {
        return sessionId != null
                && !sessionId.trim().equals("")
                && timestamp != null
                && !timestamp.trim().equals("");
    }

    /**
     * Returns null when the decoded map contains a non-String key or value. Missing keys leave the
     * fields null, which isValid then rejects.
     */
    public static SessionRecord fromBytes(byte[] data) {
        HashMap<String, String> map = null;
        SessionRecord sessionRecord;
        try {
            map = checkedMap((HashMap<?, ?>) deserializeObject(data), String.class, String.class);
        } catch (ClassCastException e) {
            return null;
        }
        sessionRecord = new SessionRecord();
        sessionRecord.sessionId = map.remove("0");
        sessionRecord.timestamp = map.remove("1");
        return sessionRecord;
    }

    /**
     * Equal when both sessionId and timestamp match, with two nulls counting as a match.
     * LogStore.removeRecords uses this to find the stored copy to drop.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof SessionRecord) {
            SessionRecord other = (SessionRecord) obj;
            return (this.sessionId == null ? other.sessionId == null : this.sessionId.equals(other.sessionId))
                    && (this.timestamp == null ? other.timestamp == null : this.timestamp.equals(other.timestamp));
        }
        return false;
    }

    @Override
    public String toString() {
        return "Type - Session"
                + "\nsessionId : " + sessionId
                + "\ntimestamp : " + timestamp;
    }
}
