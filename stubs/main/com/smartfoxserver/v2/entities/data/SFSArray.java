/*
 * Stand-in for the SmartFox 2X indexed data array (com.smartfoxserver.v2.entities.data.SFSArray):
 * typed values in order.
 */
package com.smartfoxserver.v2.entities.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Lacks the newInstance factory, the typed getters such as getInt(index) and the toBinary that
 * SmartFox's own SFSArray has, so values come back only as SFSDataWrapper, through get or the
 * snapshot iterator.
 */
public class SFSArray implements ISFSArray {
    private final List<SFSDataWrapper> dataHolder = Collections.synchronizedList(new ArrayList<>());

    @Override
    public int size() {
        return dataHolder.size();
    }

    @Override
    public SFSDataWrapper get(int index) {
        return dataHolder.get(index);
    }

    @Override
    public void add(SFSDataWrapper wrapper) {
        if (wrapper == null || (wrapper.getObject() == null && wrapper.getTypeId() != SFSDataType.NULL)) {
            throw new IllegalArgumentException("SFSArray requires a non-null value, use addNull for a null");
        }
        dataHolder.add(wrapper);
    }

    /**
     * Iterates over a snapshot, so the array may be changed meanwhile.
     */
    @Override
    public Iterator<SFSDataWrapper> iterator() {
        synchronized (dataHolder) {
            return new ArrayList<>(dataHolder).iterator();
        }
    }

    @Override
    public String getDump() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < size(); i++) {
            SFSDataSerializer.dump(sb, String.valueOf(i), get(i), 1);
        }
        return sb.toString();
    }

    @Override
    public String toJson() {
        return SFSDataSerializer.toJson(new SFSDataWrapper(SFSDataType.SFS_ARRAY, this)).toString();
    }

    @Override
    public String toString() {
        return "[SFSArray, size: " + size() + "]";
    }

    @Override
    public void addNull() {
        add(new SFSDataWrapper(SFSDataType.NULL, null));
    }

    @Override
    public void addBool(boolean value) {
        add(new SFSDataWrapper(SFSDataType.BOOL, value));
    }

    @Override
    public void addInt(int value) {
        add(new SFSDataWrapper(SFSDataType.INT, value));
    }

    @Override
    public void addUtfString(String value) {
        add(new SFSDataWrapper(SFSDataType.UTF_STRING, value));
    }

    @Override
    public void addSFSObject(ISFSObject value) {
        add(new SFSDataWrapper(SFSDataType.SFS_OBJECT, value));
    }
}
