/*
 * Stand-in for the SmartFox 2X client logout request (sfs2x.client.requests.LogoutRequest): leaves
 * the zone, keeping the connection.
 */
package sfs2x.client.requests;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

import sfs2x.client.core.Message;

public class LogoutRequest implements IRequest {

    @Override
    public ISFSObject getMessage() {
        ISFSObject message = new SFSObject();
        message.putUtfString(Message.ACTION, Message.LOGOUT);
        return message;
    }
}
