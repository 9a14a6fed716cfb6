/*
 * Byte-level helpers for hashing, hex conversion, random bytes, draining streams and Java
 * serialization round-trips. Serialization failures are logged and turned into null.
 */
package com.obbedex.services.data.crypto;

import android.annotation.SuppressLint;

import com.obbedex.services.util.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public class FileDataUtil {
	
	/**
	 * Hashes the data in one update; if the named algorithm is unavailable, the input array itself
	 * comes back unhashed.
	 */
	public static byte[] digest(byte[] data) {
		MessageDigest md;
		try {
			md = MessageDigest.getInstance("");
		} catch (NoSuchAlgorithmException e) {
			return data;
		}
		md.update(data);
		return md.digest();
	}
		
	/**
	 * Writes two lowercase hex digits per byte. 0xFF & undoes sign extension, and a lone digit is
	 * zero-padded: byte -1 gives "ff" and byte 10 gives "0a".
	 */
	public static String bytesToHex(byte[] data) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < data.length; i++) {
			if (Integer.toHexString(0xFF & data[i]).length() == 1) {
				sb.append("0");
			}
			sb.append(Integer.toHexString(0xFF & data[i]));
		}
		return sb.toString();
	}

	/**
	 * Inverse of bytesToHex and accepts either case: "1f" gives (1 << 4) + 15 = 31. The length
	 * must be even, because an odd length makes charAt(i + 1) throw.
	 */
	public static byte[] hexToBytes(String hex) {
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < hex.length(); i += 2) {
			bytes[i / 2] = (byte) ((Character.digit(hex.charAt(i), 16) << 4) + Character.digit(hex.charAt(i + 1), 16));
		}
		return bytes;
	}

	@SuppressLint("TrulyRandom")
	public static byte[] randomBytes(int length) {
		SecureRandom rand = new SecureRandom();
		byte[] data = new byte[length];
		rand.nextBytes(data);
		return data;
	}

	/**
	 * Copies the stream in 16 KiB chunks until read returns -1; the stream is left open for the
	 * caller to close.
	 */
	public static byte[] readAllBytes(InputStream inputStream) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[1024 * 16];
		while (true) {
			int read = inputStream.read(buf, 0, buf.length);
			if (read == -1) {
				break;
			}
			out.write(buf, 0, read);
		}
		out.flush();
		return out.toByteArray();
	}

	/**
	 * Logs and returns null when the bytes are not a readable serialized object or its class
	 * cannot be loaded.
	 */
	public static Object deserialize(byte[] bytes) {
		ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
		ObjectInput in = null;
		try {
			in = new ObjectInputStream(bis);
			Object ret = in.readObject();
			bis.close();
			return ret;
		} catch (Exception e) {
			Logger.logException(e);
			return null;
		}
	}

	public static byte[] serialize(Serializable object) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutput out = new ObjectOutputStream(bos);
			out.writeObject(object);
			// The flush comes before toByteArray so that data the object stream still buffers
			// reaches bos.
			out.flush();
			byte[] ret = bos.toByteArray();
			out.close();
			bos.close();
			return ret;
		} catch (IOException e) {
			Logger.logException(e);
			return null;
		}

	}

}
