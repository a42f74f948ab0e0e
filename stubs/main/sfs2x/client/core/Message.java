/*
 * Part of the SmartFox 2X client replacement: the wire format between it and a server. Each
 * message is an SFSObject (field ACTION names it) sent as a 4-byte length and its typed binary
 * form (SFSObject.toBinary).
 */
package sfs2x.client.core;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class Message {
    public static final int MAX_LENGTH = 4 * 1024 * 1024;

    public static final String ACTION = "a";
    public static final String SESSION_ID = "id";
    public static final String USER_NAME = "un";
    public static final String PASSWORD = "pw";
    public static final String ZONE = "zn";
    public static final String CMD = "c";
    public static final String PARAMS = "p";
    public static final String ERROR_MESSAGE = "em";
    public static final String ERROR_CODE = "ec";
    public static final String REASON = "r";
    public static final String MESSAGE = "m";

    /** Both ways: the client opens with it; the server answers with SESSION_ID. */
    public static final String HANDSHAKE = "handshake";
    /** Client: USER_NAME, PASSWORD, ZONE, PARAMS. Server: USER_NAME, ZONE, PARAMS. */
    public static final String LOGIN = "login";
    /** Server: ERROR_MESSAGE, ERROR_CODE (short). */
    public static final String LOGIN_ERROR = "loginError";
    /** Client: nothing. Server: ZONE. */
    public static final String LOGOUT = "logout";
    /** Both ways: CMD, PARAMS. */
    public static final String EXTENSION = "ext";
    /** Server: MESSAGE, and PARAMS when the message has data. */
    public static final String PUBLIC_MESSAGE = "pubMsg";
    /** Server, before it closes the connection: REASON. */
    public static final String DISCONNECT = "disconnect";

    private Message() {
    }

    public static void write(DataOutputStream out, ISFSObject message) throws IOException {
        byte[] data = message.toBinary();
        synchronized (out) {
            out.writeInt(data.length);
            out.write(data);
            out.flush();
        }
    }

    public static ISFSObject read(DataInputStream in) throws IOException {
        int length = in.readInt();
        if (length < 0 || length > MAX_LENGTH) {
            throw new IOException("Bad message length: " + length);
        }
        byte[] data = new byte[length];
        in.readFully(data);
        try {
            return SFSObject.newFromBinaryData(data);
        } catch (IllegalArgumentException e) {
            throw new IOException("Malformed message", e);
        }
    }
}
