/*
 * Stand-in for the SmartFox 2X indexed data array interface
 * (com.smartfoxserver.v2.entities.data.ISFSArray), with the members this project calls.
 */
package com.smartfoxserver.v2.entities.data;

import java.util.Iterator;

public interface ISFSArray {
    int size();

    SFSDataWrapper get(int index);

    void add(SFSDataWrapper wrapper);

    Iterator<SFSDataWrapper> iterator();

    String getDump();

    String toJson();

    void addNull();

    void addBool(boolean value);

    void addInt(int value);

    void addUtfString(String value);

    void addSFSObject(ISFSObject value);
}
