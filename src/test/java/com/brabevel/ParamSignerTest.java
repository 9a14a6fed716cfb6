/*
 * Checks that ParamSigner.sign joins the non-null pairs in key order as key=value with "&",
 * appends the key, and returns the MD5 hex of that string.
 */
package com.brabevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.TreeMap;

public class ParamSignerTest {
    static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        // %032x puts back the leading zeros that BigInteger drops, so the hex is always 32
        // characters.
        return String.format("%032x", new BigInteger(1, digest));
    }

    @Test
    public void signsSortedPairsWithTheKeyAndLeavesOutNulls() throws Exception {
        TreeMap<String, Object> fields = new TreeMap<>();
        fields.put("name", "alice");
        fields.put("level", 7);
        fields.put("extra", null);
        fields.put("amount", "6");
        assertEquals(md5("amount=6&level=7&name=alicek3y"), ParamSigner.sign(fields, "k3y"));
        assertNotEquals(ParamSigner.sign(fields, "k3y"), ParamSigner.sign(fields, "other"));
    }
}
