/*
 * Drains an input stream into a byte array in 16 KiB chunks until end of stream, and leaves
 * closing the stream to the caller.
 */
package com.netease.mcount.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stream Utils
 */
public class StreamUtil {

    static byte[] readAll(InputStream inputStream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024 * 16];
        int n;
        while ((n = inputStream.read(buf, 0, buf.length)) != -1) {
            out.write(buf, 0, n);
        }
        out.flush();
        return out.toByteArray();
    }
}
