/*
 * Reads and writes a disk cache's entry list as an XML document. parse uses a pull parser and
 * skips any entry that is missing an attribute; serialize writes every entry in list order. For
 * entries with both key and stamp set, the two are inverses. Failures give null from parse and an
 * empty byte array from serialize, so callers must check for both.
 */
package com.obbedex.services.data.image;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * The entries of a disk cache, kept as XML: {@code <cache><entry key="" stamp=""/>...</cache>}.
 */
public class CacheIndex {
    public ArrayList<CacheEntry> entries;

    /**
     * Returns null when the bytes are missing or are not such a document.
     */
    public static CacheIndex parse(byte[] data) {
        if (data == null) {
            return null;
        }
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new ByteArrayInputStream(data), "UTF-8");
            CacheIndex index = new CacheIndex();
            index.entries = new ArrayList<CacheEntry>();
            // Walks every event, so entry tags are picked up at any depth, not only directly under
            // cache.
            for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type == XmlPullParser.START_TAG && "entry".equals(parser.getName())) {
                    CacheEntry entry = new CacheEntry();
                    entry.key = parser.getAttributeValue(null, "key");
                    entry.stamp = parser.getAttributeValue(null, "stamp");
                    // An entry lacking either attribute is dropped silently, so the result can
                    // hold fewer entries than the file.
                    if (entry.key != null && entry.stamp != null) {
                        index.entries.add(entry);
                    }
                }
            }
            return index;
        } catch (Exception e) {
            return null;
        }
    }

    public byte[] serialize() {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(out, "UTF-8");
            serializer.startDocument("UTF-8", true);
            serializer.startTag(null, "cache");
            // A null list writes an empty cache element.
            if (entries != null) {
                for (CacheEntry entry : entries) {
                    serializer.startTag(null, "entry");
                    serializer.attribute(null, "key", entry.key);
                    serializer.attribute(null, "stamp", entry.stamp);
                    serializer.endTag(null, "entry");
                }
            }
            serializer.endTag(null, "cache");
            serializer.endDocument();
            return out.toByteArray();
        } catch (Exception e) {
            return new byte[0];
        }
    }
}
