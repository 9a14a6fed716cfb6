/*
 * Base for log records that turn themselves into bytes through standard Java object serialization
 * of a HashMap and report whether they are valid. A subclass builds a String-keyed map in
 * serialize and hands it to serializeObject. On load, a subclass passes the bytes through
 * deserializeObject and then checkedMap to get back a typed map. Both serialization helpers log
 * I/O failures and return null instead of throwing.
 */
package com.netease.mcount.log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.util.HashMap;

import com.netease.mcount.util.Logger;

public abstract class LogRecord {

    public abstract byte[] serialize();

    public abstract boolean isValid();

    /**
     * Returns the serialized bytes, or null if writing failed. The object stream is closed before
     * toByteArray so that buffered object data reaches the byte array. Closing it again in the
     * finally block has no further effect.
     */
    protected static byte[] serializeObject(Serializable object) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        ObjectOutputStream objectOutputStream = null;
        byte[] result = null;
        try {
            objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
            objectOutputStream.writeObject(object);
            objectOutputStream.close();

            byteArrayOutputStream.flush();
            result = byteArrayOutputStream.toByteArray();
        } catch (IOException e) {
            Logger.logException(e);
        } finally {
            try {
                if (objectOutputStream != null) {
                    objectOutputStream.close();
                }
                byteArrayOutputStream.close();
            } catch (IOException ie) {
                Logger.logException(ie);
            }
        }
        return result;
    }

    protected static Serializable deserializeObject(byte[] data) {
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);
        Serializable object = null;
        try {
            // This subclass resolves only the HashMap and String classes. Any other class named in
            // the stream, and any proxy class, ends the read with InvalidClassException, which the
            // IOException handler below logs.
            ObjectInputStream objectInputStream = new ObjectInputStream(byteArrayInputStream) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    String name = desc.getName();
                    if (!HashMap.class.getName().equals(name) && !String.class.getName().equals(name)) {
                        throw new InvalidClassException(name, "Unexpected class in record");
                    }
                    return super.resolveClass(desc);
                }

                @Override
                protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
                    throw new InvalidClassException("Unexpected proxy class in record");
                }
            };
            // Every failure caught below leaves the result null, so callers must handle null for
            // unreadable or unexpected data.
            object = (Serializable) objectInputStream.readObject();
        } catch (ClassCastException e) {
            Logger.logException(e);
        } catch (StreamCorruptedException e) {
            Logger.logException(e);
        } catch (IOException e) {
            Logger.logException(e);
        } catch (ClassNotFoundException e) {
            Logger.logException(e);
        }
        return object;
    }

    /**
     * Copies an untyped map into a new HashMap<K,V>, checking each non-null key and value against
     * the given classes, while null keys and values pass through unchanged. A null input gives
     * null. The first mismatch throws ClassCastException naming the offending entry; for example,
     * an Integer value under key "1" fails when V is String.
     */
    protected static <K, V> HashMap<K, V> checkedMap(HashMap<?, ?> map, Class<K> keyClass, Class<V> valueClass) throws ClassCastException {
        HashMap<K, V> hashMap = null;
        if (map != null) {
            hashMap = new HashMap<K, V>();
            Object[] keys = map.keySet().toArray();
            for (Object _key : keys) {
                if (_key != null && !keyClass.isAssignableFrom(_key.getClass())) {
                    throw new ClassCastException("Cannot cast to HashMap<" + keyClass.getSimpleName() + ", " + valueClass.getSimpleName()
                            + ">, key " + _key + " is not a " + keyClass.getSimpleName());
                }
                Object _value = map.get(_key);
                if (_value != null && !valueClass.isAssignableFrom(_value.getClass())) {
                    throw new ClassCastException("Cannot cast to HashMap<" + keyClass.getSimpleName() + ", " + valueClass.getSimpleName()
                            + ">, value " + _value + " is not a " + valueClass.getSimpleName());
                }
                K key = keyClass.cast(_key);
                V value = valueClass.cast(_value);
                hashMap.put(key, value);
            }
        }
        return hashMap;
    }
}
