/*
 * Stand-in for the SmartFox 2X client transport (sfs2x.client.bitswarm.BitSwarmClient): holds the
 * socket layer and the BlueBox (HTTP tunnel) setting. The setting is only kept: this replacement
 * always speaks over the socket.
 */
package sfs2x.client.bitswarm;

import sfs2x.client.core.sockets.TCPSocketLayer;

public class BitSwarmClient {
    private final TCPSocketLayer socket = new TCPSocketLayer();
    private volatile boolean useBlueBox = false;

    public TCPSocketLayer getSocket() {
        return socket;
    }

    public boolean getUseBlueBox() {
        return useBlueBox;
    }

    public void setUseBlueBox(boolean value) {
        useBlueBox = value;
    }
}
