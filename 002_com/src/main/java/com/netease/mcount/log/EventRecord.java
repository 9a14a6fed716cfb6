/*
 * Holds one logged event: an id, a timestamp, an optional numeric value and optional JSON
 * segmentation. It converts the event to and from the String-to-String map bytes handled by
 * LogRecord, using key "0" for the id, "1" for the timestamp, "2" for the segmentation text and
 * "3" for the value in decimal. Optional fields that are null are left out of the map, and
 * fromBytes restores them as null.
 */
package com.netease.mcount.log;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class EventRecord extends LogRecord {

    public String timestamp;
    public Long value;
    public String eventId;
    public JSONObject segmentation;

    @Override
    public byte[] serialize() {
        HashMap<String, String> map = new HashMap<>();
        if (segmentation != null) {
            map.put("2", segmentation.toString());
        }
        map.put("0", eventId);
        map.put("1", timestamp);
        if (value != null) {
            map.put("3", String.valueOf(value));
        }
        return serializeObject(map);
    }

    /**
     * Returns null when the decoded map has a non-String key or value, because checkedMap then
     * throws ClassCastException.
     */
    public static EventRecord fromBytes(byte[] data) {
        HashMap<String, String> map = null;
        EventRecord eventRecord = null;

        try {
            map = checkedMap((HashMap<?, ?>) deserializeObject(data), String.class, String.class);
        } catch (ClassCastException e) {
            return eventRecord;
        }
        eventRecord = new EventRecord();
        eventRecord.eventId = map.remove("0");
        eventRecord.timestamp = map.remove("1");

        String str = map.remove("3");
        // A missing or empty "3" entry leaves value null, while for example "42" becomes 42L.
        if (str != null && str.length() > 0) {
            eventRecord.value = Long.valueOf(str);
        } else {
            eventRecord.value = null;
        }

        String segmentation = map.remove("2");
        // A missing "2" entry and malformed JSON text are both caught here, and either one leaves
        // segmentation null.
        try {
            eventRecord.segmentation = new JSONObject(segmentation);
        } catch (JSONException e) {
            eventRecord.segmentation = null;
        } catch (NullPointerException e) {
            eventRecord.segmentation = null;
        }
        return eventRecord;
    }

    @Override
    public boolean isValid() {
        return eventId != null
                && !eventId.trim().equals("")
                && timestamp != null
                && !timestamp.trim().equals("");
    }

    /**
     * Two events are equal when eventId and timestamp match, and value and segmentation are
     * ignored. LogStore.removeRecords relies on this to find the stored copy of a record.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof EventRecord) {
            EventRecord other = (EventRecord) obj;
            return this.eventId.equals(other.eventId) && this.timestamp.equals(other.timestamp);
        }
        return false;
    }

    @Override
    public String toString() {
        return "Type - Event"
                + "\neventId : " + eventId
                + "\ntimestamp : " + timestamp
                + "\nvalue : " + value
                + "\nsegmentation : " + (segmentation == null ? "null" : segmentation.toString());
    }
}
