/*
 * Stand-in for the SmartFox 2X client handshake handler (sfs2x.client.controllers.system.ResHandshake):
 * takes the server's answer to the handshake that opens each connection.
 */
package sfs2x.client.controllers.system;

import com.smartfoxserver.v2.entities.data.ISFSObject;

import sfs2x.client.SmartFox;
import sfs2x.client.core.Message;

public class ResHandshake {

    /**
     * An answer without a session id fails the connection.
     */
    public void handleResponse(SmartFox sfs, ISFSObject message) {
        Integer sessionId = message.getInt(Message.SESSION_ID);
        sfs.handleHandShake(sessionId == null ? 0 : sessionId);
    }
}
