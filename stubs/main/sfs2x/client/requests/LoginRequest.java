/*
 * Stand-in for the SmartFox 2X client login request (sfs2x.client.requests.LoginRequest): user name,
 * password, zone and custom parameters; null strings are sent empty.
 */
package sfs2x.client.requests;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

import sfs2x.client.core.Message;

public class LoginRequest implements IRequest {
    private final String userName;
    private final String password;
    private final String zoneName;
    private final ISFSObject params;

    public LoginRequest(String userName, String password, String zoneName, ISFSObject params) {
        this.userName = userName == null ? "" : userName;
        this.password = password == null ? "" : password;
        this.zoneName = zoneName == null ? "" : zoneName;
        this.params = params == null ? new SFSObject() : params;
    }

    @Override
    public ISFSObject getMessage() {
        ISFSObject message = new SFSObject();
        message.putUtfString(Message.ACTION, Message.LOGIN);
        message.putUtfString(Message.USER_NAME, userName);
        // Sent as given, unlike SmartFox 2X, which sends a non-empty password MD5-hashed with the
        // session token.
        message.putUtfString(Message.PASSWORD, password);
        message.putUtfString(Message.ZONE, zoneName);
        message.putSFSObject(Message.PARAMS, params);
        return message;
    }
}
