/*
 * Stand-in for the SmartFox 2X client request interface (sfs2x.client.requests.IRequest): a request
 * gives the message (see sfs2x.client.core.Message) that SmartFox.send writes.
 */
package sfs2x.client.requests;

import com.smartfoxserver.v2.entities.data.ISFSObject;

public interface IRequest {
    ISFSObject getMessage();
}
