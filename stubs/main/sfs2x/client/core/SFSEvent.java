/*
 * Stand-in for the SmartFox 2X client event types (sfs2x.client.core.SFSEvent) raised by SmartFox.
 */
package sfs2x.client.core;

import java.util.Map;

public class SFSEvent extends BaseEvent {
    /** Arguments: success (Boolean), and errorMessage when it failed. */
    public static final String CONNECTION = "connection";
    /** Arguments: reason ("manual", "kick", "unknown", or what the server gave). */
    public static final String CONNECTION_LOST = "connectionLost";
    /** Arguments: errorMessage. */
    public static final String SOCKET_ERROR = "socketError";
    /** Arguments: cmd, params (ISFSObject). */
    public static final String EXTENSION_RESPONSE = "extensionResponse";
    /** Arguments: zone, data (ISFSObject). */
    public static final String LOGIN = "login";
    /** Arguments: errorMessage, errorCode (Short). */
    public static final String LOGIN_ERROR = "loginError";
    /** Arguments: zoneName. */
    public static final String LOGOUT = "logout";
    /** Arguments: message, data (ISFSObject, empty when the server sent none). */
    public static final String PUBLIC_MESSAGE = "publicMessage";
    /** Not raised here: this replacement has no HTTP (BlueBox) fallback. */
    public static final String CONNECTION_ATTEMPT_HTTP = "connectionAttemptHttp";

    public SFSEvent(String type, Map<String, Object> arguments) {
        super(type, arguments);
    }
}
