/*
 * Stand-in for the SmartFox 2X keyed data object interface
 * (com.smartfoxserver.v2.entities.data.ISFSObject), with the members this project calls.
 */
package com.smartfoxserver.v2.entities.data;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

public interface ISFSObject {
    int size();

    void put(String key, SFSDataWrapper wrapper);

    Iterator<Map.Entry<String, SFSDataWrapper>> iterator();

    String getDump();

    String toJson();

    byte[] toBinary();

    Short getShort(String key);

    Integer getInt(String key);

    String getUtfString(String key);

    ISFSObject getSFSObject(String key);

    ISFSArray getSFSArray(String key);

    void putNull(String key);

    void putBool(String key, boolean value);

    void putShort(String key, short value);

    void putInt(String key, int value);

    void putLong(String key, long value);

    void putDouble(String key, double value);

    void putUtfString(String key, String value);

    void putIntArray(String key, Collection<Integer> value);

    void putUtfStringArray(String key, Collection<String> value);

    void putSFSObject(String key, ISFSObject value);

    void putSFSArray(String key, ISFSArray value);
}
