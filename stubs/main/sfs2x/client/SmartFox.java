/*
 * Stand-in for the SmartFox 2X Java client (sfs2x.client.SmartFox): connects to a server over a
 * plain TCP socket (see sfs2x.client.core.Message for the wire format), sends requests and raises
 * SFSEvents from its connecting and reader threads. No BlueBox (HTTP tunnel), no rooms or buddies:
 * a public message carries only its text and data.
 */
package sfs2x.client;

import android.util.Log;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import sfs2x.client.bitswarm.BitSwarmClient;
import sfs2x.client.controllers.system.ResHandshake;
import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.EventDispatcher;
import sfs2x.client.core.IEventListener;
import sfs2x.client.core.Message;
import sfs2x.client.core.SFSEvent;
import sfs2x.client.core.sockets.TCPSocketLayer;
import sfs2x.client.requests.IRequest;

public class SmartFox {
    private static final String TAG = SmartFox.class.getSimpleName();
    public static final String CONNECTION_MODE_SOCKET = "socket";
    public static final String REASON_MANUAL = "manual";
    public static final String REASON_UNKNOWN = "unknown";
    private static final long DISCONNECT_DELAY_MS = 100;
    private static final ScheduledExecutorService DISCONNECT_TIMER = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "SFSDisconnect");
        thread.setDaemon(true);
        return thread;
    });

    private final boolean debug;
    private final EventDispatcher dispatcher = new EventDispatcher();
    private final BitSwarmClient bitSwarm = new BitSwarmClient();
    private final ResHandshake handshakeHandler = new ResHandshake();
    private volatile boolean connecting;
    private volatile boolean connected;
    private volatile String closeReason;

    public SmartFox(boolean debug) {
        this.debug = debug;
        // Added before anyone else can listen, so these handlers see each socket event first.
        IEventListener socketListener = new IEventListener() {
            @Override
            public void dispatch(BaseEvent event) {
                onSocketEvent(event);
            }
        };
        TCPSocketLayer socket = bitSwarm.getSocket();
        socket.addEventListener(TCPSocketLayer.ON_CONNECT, socketListener);
        socket.addEventListener(TCPSocketLayer.ON_DATA, socketListener);
        socket.addEventListener(TCPSocketLayer.ON_ERROR, socketListener);
        socket.addEventListener(TCPSocketLayer.ON_DISCONNECT, socketListener);
    }

    public void addEventListener(String type, IEventListener listener) {
        dispatcher.addEventListener(type, listener);
    }

    public void removeEventListener(String type, IEventListener listener) {
        dispatcher.removeEventListener(type, listener);
    }

    public BitSwarmClient getSocketEngine() {
        return bitSwarm;
    }

    public void setUseBlueBox(boolean value) {
        bitSwarm.setUseBlueBox(value);
    }

    public String getConnectionMode() {
        return CONNECTION_MODE_SOCKET;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isConnecting() {
        return connecting;
    }

    /**
     * Returns at once. CONNECTION follows with success true once the server has answered the
     * handshake, or false when the socket cannot be opened or closes before that.
     */
    public void connect(final String host, final int port) {
        synchronized (this) {
            if (connected || connecting) {
                Log.w(TAG, "connect ignored: already " + (connected ? "connected" : "connecting"));
                return;
            }
            connecting = true;
            closeReason = null;
        }
        Thread connector = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    bitSwarm.getSocket().connect(host, port);
                } catch (IOException e) {
                    Log.d(TAG, "connect to " + host + ":" + port + " failed: " + e);
                    connecting = false;
                    raiseConnection(false, String.valueOf(e.getMessage()));
                }
            }
        }, "SFSConnector");
        connector.setDaemon(true);
        connector.start();
    }

    /**
     * Closes the connection a moment later, as the SmartFox client does, so the caller can drop
     * its listeners first; CONNECTION_LOST follows with reason "manual".
     */
    public void disconnect() {
        if (!connected && !connecting) {
            Log.d(TAG, "disconnect ignored: not connected");
            return;
        }
        if (closeReason == null) {
            closeReason = REASON_MANUAL;
        }
        DISCONNECT_TIMER.schedule(new Runnable() {
            @Override
            public void run() {
                bitSwarm.getSocket().disconnect();
            }
        }, DISCONNECT_DELAY_MS, TimeUnit.MILLISECONDS);
    }

    /**
     * Drops the connection abruptly, as a network failure would; CONNECTION_LOST follows with
     * reason "unknown".
     */
    public void killConnection() {
        closeReason = REASON_UNKNOWN;
        bitSwarm.getSocket().kill();
    }

    /**
     * Without a connection the request is logged and dropped.
     */
    public void send(IRequest request) {
        ISFSObject message = request.getMessage();
        if (!connected) {
            Log.w(TAG, "not connected, request dropped: " + message.getUtfString(Message.ACTION));
            return;
        }
        if (debug) {
            Log.d(TAG, "send:\n" + message.getDump());
        }
        try {
            bitSwarm.getSocket().write(message);
        } catch (IOException e) {
            // The reader sees the broken connection and raises the events.
            Log.w(TAG, "send failed: " + e);
        }
    }

    /**
     * Called by ResHandshake with the server's answer; a session id of 0 fails the connection.
     */
    public void handleHandShake(int sessionId) {
        if (!connecting) {
            return;
        }
        if (sessionId == 0) {
            closeReason = REASON_UNKNOWN;
            bitSwarm.getSocket().disconnect();
            return;
        }
        Log.d(TAG, "connected, session " + sessionId);
        connecting = false;
        connected = true;
        raiseConnection(true, null);
    }

    private void onSocketEvent(BaseEvent event) {
        String type = event.getType();
        if (TCPSocketLayer.ON_CONNECT.equals(type)) {
            ISFSObject handshake = new SFSObject();
            // The handshake here carries only the action. The SmartFox client's handshake also
            // sends its API version and client type.
            handshake.putUtfString(Message.ACTION, Message.HANDSHAKE);
            try {
                bitSwarm.getSocket().write(handshake);
            } catch (IOException e) {
                Log.w(TAG, "handshake failed: " + e);
            }
        } else if (TCPSocketLayer.ON_DATA.equals(type)) {
            onMessage((ISFSObject) event.getArguments().get("message"));
        } else if (TCPSocketLayer.ON_ERROR.equals(type)) {
            Map<String, Object> args = new HashMap<>();
            args.put("errorMessage", event.getArguments().get("message"));
            dispatcher.dispatchEvent(new SFSEvent(SFSEvent.SOCKET_ERROR, args));
        } else if (TCPSocketLayer.ON_DISCONNECT.equals(type)) {
            if (connecting) {
                connecting = false;
                raiseConnection(false, "Connection closed during the handshake");
            } else if (connected) {
                connected = false;
                Map<String, Object> args = new HashMap<>();
                args.put("reason", closeReason == null ? REASON_UNKNOWN : closeReason);
                dispatcher.dispatchEvent(new SFSEvent(SFSEvent.CONNECTION_LOST, args));
            }
        }
    }

    private void onMessage(ISFSObject message) {
        if (debug) {
            Log.d(TAG, "received:\n" + message.getDump());
        }
        String action = message.getUtfString(Message.ACTION);
        Map<String, Object> args = new HashMap<>();
        if (Message.HANDSHAKE.equals(action)) {
            handshakeHandler.handleResponse(this, message);
        } else if (!connected) {
            Log.w(TAG, "message before the handshake dropped: " + action);
        } else if (Message.LOGIN.equals(action)) {
            args.put("zone", message.getUtfString(Message.ZONE));
            args.put("data", message.getSFSObject(Message.PARAMS));
            dispatcher.dispatchEvent(new SFSEvent(SFSEvent.LOGIN, args));
        } else if (Message.LOGIN_ERROR.equals(action)) {
            args.put("errorMessage", message.getUtfString(Message.ERROR_MESSAGE));
            args.put("errorCode", message.getShort(Message.ERROR_CODE));
            dispatcher.dispatchEvent(new SFSEvent(SFSEvent.LOGIN_ERROR, args));
        } else if (Message.LOGOUT.equals(action)) {
            args.put("zoneName", message.getUtfString(Message.ZONE));
            dispatcher.dispatchEvent(new SFSEvent(SFSEvent.LOGOUT, args));
        } else if (Message.EXTENSION.equals(action)) {
            args.put("cmd", message.getUtfString(Message.CMD));
            args.put("params", message.getSFSObject(Message.PARAMS));
            dispatcher.dispatchEvent(new SFSEvent(SFSEvent.EXTENSION_RESPONSE, args));
        } else if (Message.PUBLIC_MESSAGE.equals(action)) {
            ISFSObject data = message.getSFSObject(Message.PARAMS);
            args.put("message", message.getUtfString(Message.MESSAGE));
            args.put("data", data == null ? new SFSObject() : data);
            dispatcher.dispatchEvent(new SFSEvent(SFSEvent.PUBLIC_MESSAGE, args));
        } else if (Message.DISCONNECT.equals(action)) {
            // The server closes the connection next; CONNECTION_LOST then carries this reason.
            closeReason = message.getUtfString(Message.REASON);
        } else {
            Log.w(TAG, "unknown message: " + action);
        }
    }

    private void raiseConnection(boolean success, String errorMessage) {
        Map<String, Object> args = new HashMap<>();
        args.put("success", success);
        if (errorMessage != null) {
            args.put("errorMessage", errorMessage);
        }
        dispatcher.dispatchEvent(new SFSEvent(SFSEvent.CONNECTION, args));
    }
}
