/*
 * Stand-in for the SmartFox 2X data type enum (com.smartfoxserver.v2.entities.data.SFSDataType):
 * the types a value in an SFSObject or SFSArray can have, with the id used on the wire.
 */
package com.smartfoxserver.v2.entities.data;

public enum SFSDataType {
    NULL(0),
    BOOL(1),
    BYTE(2),
    SHORT(3),
    INT(4),
    LONG(5),
    FLOAT(6),
    DOUBLE(7),
    UTF_STRING(8),
    BOOL_ARRAY(9),
    BYTE_ARRAY(10),
    SHORT_ARRAY(11),
    INT_ARRAY(12),
    LONG_ARRAY(13),
    FLOAT_ARRAY(14),
    DOUBLE_ARRAY(15),
    UTF_STRING_ARRAY(16),
    SFS_ARRAY(17),
    SFS_OBJECT(18),
    CLASS(19);

    private final int typeID;

    SFSDataType(int typeID) {
        this.typeID = typeID;
    }

    public int getTypeID() {
        return typeID;
    }

    public static SFSDataType fromTypeId(int typeId) {
        for (SFSDataType type : values()) {
            if (type.typeID == typeId) {
                return type;
            }
        }
        throw new IllegalArgumentException("Unknown SFSDataType id: " + typeId);
    }

    /**
     * The element type of an array type (INT for INT_ARRAY, UTF_STRING for UTF_STRING_ARRAY), or
     * null for a type that is not an array of plain values.
     */
    SFSDataType elementType() {
        if (this == SFS_ARRAY || !name().endsWith("_ARRAY")) {
            return null;
        }
        return valueOf(name().substring(0, name().length() - "_ARRAY".length()));
    }
}
