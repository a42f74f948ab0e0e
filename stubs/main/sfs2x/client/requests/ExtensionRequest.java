/*
 * Stand-in for the SmartFox 2X client extension request (sfs2x.client.requests.ExtensionRequest): a
 * command for the server's extension with its parameters.
 */
package sfs2x.client.requests;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

import sfs2x.client.core.Message;

public class ExtensionRequest implements IRequest {
    private final String extCmd;
    private final ISFSObject params;

    public ExtensionRequest(String extCmd, ISFSObject params) {
        this.extCmd = extCmd;
        this.params = params == null ? new SFSObject() : params;
    }

    @Override
    public ISFSObject getMessage() {
        ISFSObject message = new SFSObject();
        message.putUtfString(Message.ACTION, Message.EXTENSION);
        message.putUtfString(Message.CMD, extCmd);
        message.putSFSObject(Message.PARAMS, params);
        return message;
    }
}
