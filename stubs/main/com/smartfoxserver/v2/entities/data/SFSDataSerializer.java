/*
 * Part of the SmartFox 2X data stand-in (com.smartfoxserver.v2.entities.data): writes SFSObject and
 * SFSArray contents as typed binary (type id, then the value; used on the wire between the client
 * replacement and the stand-in server), as a readable dump and as plain JSON.
 */
package com.smartfoxserver.v2.entities.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

final class SFSDataSerializer {

    private SFSDataSerializer() {
    }

    /**
     * Unlike SmartFox 2X, whose binary form opens with the object's type byte and gives counts and
     * string lengths in 2 bytes, this writes no leading type byte and uses 4-byte counts and
     * lengths, so the two forms do not match.
     */
    static byte[] objectToBinary(ISFSObject object) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(bytes)) {
            writeObject(out, object);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot serialize SFSObject", e);
        }
        return bytes.toByteArray();
    }

    static SFSObject binaryToObject(byte[] data) {
        try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(data))) {
            SFSObject object = readObject(in);
            if (in.available() > 0) {
                throw new IllegalArgumentException("Trailing bytes after SFSObject: " + in.available());
            }
            return object;
        } catch (IOException e) {
            throw new IllegalArgumentException("Malformed SFSObject data", e);
        }
    }

    private static void writeObject(DataOutputStream out, ISFSObject object) throws IOException {
        out.writeInt(object.size());
        for (Iterator<Map.Entry<String, SFSDataWrapper>> it = object.iterator(); it.hasNext();) {
            Map.Entry<String, SFSDataWrapper> entry = it.next();
            writeString(out, entry.getKey());
            writeValue(out, entry.getValue());
        }
    }

    private static void writeArray(DataOutputStream out, ISFSArray array) throws IOException {
        out.writeInt(array.size());
        for (Iterator<SFSDataWrapper> it = array.iterator(); it.hasNext();) {
            writeValue(out, it.next());
        }
    }

    private static void writeValue(DataOutputStream out, SFSDataWrapper wrapper) throws IOException {
        SFSDataType type = wrapper.getTypeId();
        out.writeByte(type.getTypeID());
        if (type == SFSDataType.SFS_OBJECT) {
            writeObject(out, (ISFSObject) wrapper.getObject());
        } else if (type == SFSDataType.SFS_ARRAY) {
            writeArray(out, (ISFSArray) wrapper.getObject());
        } else if (type.elementType() != null) {
            Collection<?> values = (Collection<?>) wrapper.getObject();
            out.writeInt(values.size());
            for (Object value : values) {
                writeScalar(out, type.elementType(), value);
            }
        } else {
            writeScalar(out, type, wrapper.getObject());
        }
    }

    private static void writeScalar(DataOutputStream out, SFSDataType type, Object value) throws IOException {
        switch (type) {
            case NULL:
                break;
            case BOOL:
                out.writeBoolean((Boolean) value);
                break;
            case BYTE:
                out.writeByte((Byte) value);
                break;
            case SHORT:
                out.writeShort((Short) value);
                break;
            case INT:
                out.writeInt((Integer) value);
                break;
            case LONG:
                out.writeLong((Long) value);
                break;
            case FLOAT:
                out.writeFloat((Float) value);
                break;
            case DOUBLE:
                out.writeDouble((Double) value);
                break;
            case UTF_STRING:
                writeString(out, (String) value);
                break;
            default:
                throw new IOException("Type cannot be serialized: " + type);
        }
    }

    private static void writeString(DataOutputStream out, String value) throws IOException {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        out.writeInt(bytes.length);
        out.write(bytes);
    }

    private static SFSObject readObject(DataInputStream in) throws IOException {
        SFSObject object = new SFSObject();
        int size = readCount(in);
        for (int i = 0; i < size; i++) {
            String key = readString(in);
            object.put(key, readValue(in));
        }
        return object;
    }

    private static SFSArray readArray(DataInputStream in) throws IOException {
        SFSArray array = new SFSArray();
        int size = readCount(in);
        for (int i = 0; i < size; i++) {
            array.add(readValue(in));
        }
        return array;
    }

    private static SFSDataWrapper readValue(DataInputStream in) throws IOException {
        SFSDataType type = SFSDataType.fromTypeId(in.readUnsignedByte());
        if (type == SFSDataType.SFS_OBJECT) {
            return new SFSDataWrapper(type, readObject(in));
        } else if (type == SFSDataType.SFS_ARRAY) {
            return new SFSDataWrapper(type, readArray(in));
        } else if (type.elementType() != null) {
            int size = readCount(in);
            List<Object> values = new ArrayList<>(size);
            for (int i = 0; i < size; i++) {
                values.add(readScalar(in, type.elementType()));
            }
            return new SFSDataWrapper(type, values);
        }
        return new SFSDataWrapper(type, readScalar(in, type));
    }

    private static Object readScalar(DataInputStream in, SFSDataType type) throws IOException {
        switch (type) {
            case NULL:
                return null;
            case BOOL:
                return in.readBoolean();
            case BYTE:
                return in.readByte();
            case SHORT:
                return in.readShort();
            case INT:
                return in.readInt();
            case LONG:
                return in.readLong();
            case FLOAT:
                return in.readFloat();
            case DOUBLE:
                return in.readDouble();
            case UTF_STRING:
                return readString(in);
            default:
                throw new IOException("Type cannot be deserialized: " + type);
        }
    }

    private static String readString(DataInputStream in) throws IOException {
        byte[] bytes = new byte[readCount(in)];
        in.readFully(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    private static int readCount(DataInputStream in) throws IOException {
        int count = in.readInt();
        if (count < 0 || count > in.available()) {
            throw new IOException("Bad length: " + count);
        }
        return count;
    }

    /**
     * One "(type) key: value" line per entry, nested objects and arrays indented below their key.
     */
    static void dump(StringBuilder sb, String key, SFSDataWrapper wrapper, int depth) {
        for (int i = 0; i < depth; i++) {
            sb.append('\t');
        }
        sb.append('(').append(wrapper.getTypeId().name().toLowerCase()).append(") ").append(key).append(':');
        if (wrapper.getTypeId() == SFSDataType.SFS_OBJECT) {
            sb.append('\n');
            ISFSObject object = (ISFSObject) wrapper.getObject();
            for (Iterator<Map.Entry<String, SFSDataWrapper>> it = object.iterator(); it.hasNext();) {
                Map.Entry<String, SFSDataWrapper> entry = it.next();
                dump(sb, entry.getKey(), entry.getValue(), depth + 1);
            }
        } else if (wrapper.getTypeId() == SFSDataType.SFS_ARRAY) {
            sb.append('\n');
            ISFSArray array = (ISFSArray) wrapper.getObject();
            for (int i = 0; i < array.size(); i++) {
                dump(sb, String.valueOf(i), array.get(i), depth + 1);
            }
        } else {
            sb.append(' ').append(wrapper.getObject()).append('\n');
        }
    }

    static JsonElement toJson(SFSDataWrapper wrapper) {
        Object value = wrapper.getObject();
        switch (wrapper.getTypeId()) {
            case NULL:
                return JsonNull.INSTANCE;
            case BOOL:
                return new JsonPrimitive((Boolean) value);
            case UTF_STRING:
                return new JsonPrimitive((String) value);
            case SFS_OBJECT: {
                JsonObject json = new JsonObject();
                for (Iterator<Map.Entry<String, SFSDataWrapper>> it = ((ISFSObject) value).iterator(); it.hasNext();) {
                    Map.Entry<String, SFSDataWrapper> entry = it.next();
                    json.add(entry.getKey(), toJson(entry.getValue()));
                }
                return json;
            }
            case SFS_ARRAY: {
                JsonArray json = new JsonArray();
                for (Iterator<SFSDataWrapper> it = ((ISFSArray) value).iterator(); it.hasNext();) {
                    json.add(toJson(it.next()));
                }
                return json;
            }
            default:
                if (wrapper.getTypeId().elementType() != null) {
                    JsonArray json = new JsonArray();
                    for (Object element : (Collection<?>) value) {
                        json.add(toJson(new SFSDataWrapper(wrapper.getTypeId().elementType(), element)));
                    }
                    return json;
                }
                if (value instanceof Number) {
                    return new JsonPrimitive((Number) value);
                }
                return new JsonPrimitive(String.valueOf(value));
        }
    }
}
