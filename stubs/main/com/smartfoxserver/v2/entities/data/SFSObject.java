/*
 * Stand-in for the SmartFox 2X keyed data object (com.smartfoxserver.v2.entities.data.SFSObject):
 * typed values by key; primitive arrays are held as Collections.
 */
package com.smartfoxserver.v2.entities.data;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class SFSObject implements ISFSObject {
    /**
     * Entries here keep the order they were put in, so getDump and toJson list keys in that order.
     * The SmartFox 2X class keeps no such order.
     */
    private final Map<String, SFSDataWrapper> dataHolder = Collections.synchronizedMap(new LinkedHashMap<>());

    public static SFSObject newFromBinaryData(byte[] data) {
        return SFSDataSerializer.binaryToObject(data);
    }

    @Override
    public int size() {
        return dataHolder.size();
    }

    @Override
    public void put(String key, SFSDataWrapper wrapper) {
        if (key == null) {
            throw new IllegalArgumentException("SFSObject keys must be non-null");
        }
        if (wrapper == null || (wrapper.getObject() == null && wrapper.getTypeId() != SFSDataType.NULL)) {
            throw new IllegalArgumentException("SFSObject requires a non-null value, use putNull for a null: " + key);
        }
        dataHolder.put(key, wrapper);
    }

    /**
     * Iterates over a snapshot, so the object may be changed meanwhile.
     */
    @Override
    public Iterator<Map.Entry<String, SFSDataWrapper>> iterator() {
        synchronized (dataHolder) {
            return new ArrayList<>(dataHolder.entrySet()).iterator();
        }
    }

    @Override
    public String getDump() {
        StringBuilder sb = new StringBuilder();
        for (Iterator<Map.Entry<String, SFSDataWrapper>> it = iterator(); it.hasNext();) {
            Map.Entry<String, SFSDataWrapper> entry = it.next();
            SFSDataSerializer.dump(sb, entry.getKey(), entry.getValue(), 1);
        }
        return sb.toString();
    }

    @Override
    public String toJson() {
        return SFSDataSerializer.toJson(new SFSDataWrapper(SFSDataType.SFS_OBJECT, this)).toString();
    }

    @Override
    public byte[] toBinary() {
        return SFSDataSerializer.objectToBinary(this);
    }

    @Override
    public String toString() {
        return "[SFSObject, size: " + size() + "]";
    }

    @SuppressWarnings("unchecked")
    private <T> T value(String key) {
        SFSDataWrapper wrapper = dataHolder.get(key);
        return wrapper == null ? null : (T) wrapper.getObject();
    }

    @Override
    public Short getShort(String key) {
        return value(key);
    }

    @Override
    public Integer getInt(String key) {
        return value(key);
    }

    @Override
    public String getUtfString(String key) {
        return value(key);
    }

    @Override
    public ISFSObject getSFSObject(String key) {
        return value(key);
    }

    @Override
    public ISFSArray getSFSArray(String key) {
        return value(key);
    }

    @Override
    public void putNull(String key) {
        put(key, new SFSDataWrapper(SFSDataType.NULL, null));
    }

    @Override
    public void putBool(String key, boolean value) {
        put(key, new SFSDataWrapper(SFSDataType.BOOL, value));
    }

    @Override
    public void putShort(String key, short value) {
        put(key, new SFSDataWrapper(SFSDataType.SHORT, value));
    }

    @Override
    public void putInt(String key, int value) {
        put(key, new SFSDataWrapper(SFSDataType.INT, value));
    }

    @Override
    public void putLong(String key, long value) {
        put(key, new SFSDataWrapper(SFSDataType.LONG, value));
    }

    @Override
    public void putDouble(String key, double value) {
        put(key, new SFSDataWrapper(SFSDataType.DOUBLE, value));
    }

    @Override
    public void putUtfString(String key, String value) {
        put(key, new SFSDataWrapper(SFSDataType.UTF_STRING, value));
    }

    @Override
    public void putIntArray(String key, Collection<Integer> value) {
        put(key, new SFSDataWrapper(SFSDataType.INT_ARRAY, value));
    }

    @Override
    public void putUtfStringArray(String key, Collection<String> value) {
        put(key, new SFSDataWrapper(SFSDataType.UTF_STRING_ARRAY, value));
    }

    @Override
    public void putSFSObject(String key, ISFSObject value) {
        put(key, new SFSDataWrapper(SFSDataType.SFS_OBJECT, value));
    }

    @Override
    public void putSFSArray(String key, ISFSArray value) {
        put(key, new SFSDataWrapper(SFSDataType.SFS_ARRAY, value));
    }
}
