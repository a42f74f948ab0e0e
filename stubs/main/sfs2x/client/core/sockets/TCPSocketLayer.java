/*
 * Stand-in for the SmartFox 2X client socket layer (sfs2x.client.core.sockets.TCPSocketLayer): one
 * TCP connection at a time, framed with Message. Its events: "OnConnect" (from the connecting
 * thread), "OnData" (argument "message", an ISFSObject), "OnError" (argument "message", an IO
 * failure that this side did not cause) and "OnDisconnect" (the connection closed, for any
 * reason); all but OnConnect come from the connection's reader thread.
 */
package sfs2x.client.core.sockets;

import android.util.Log;

import com.smartfoxserver.v2.entities.data.ISFSObject;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.EventDispatcher;
import sfs2x.client.core.IEventListener;
import sfs2x.client.core.Message;

public class TCPSocketLayer {
    private static final String TAG = TCPSocketLayer.class.getSimpleName();
    public static final String ON_CONNECT = "OnConnect";
    public static final String ON_DATA = "OnData";
    public static final String ON_ERROR = "OnError";
    public static final String ON_DISCONNECT = "OnDisconnect";
    private static final int CONNECT_TIMEOUT_MS = 5000;

    private final EventDispatcher dispatcher = new EventDispatcher();
    private volatile Connection connection;

    private static final class Connection {
        final Socket socket = new Socket();
        volatile DataOutputStream out;
        volatile boolean closedHere;
    }

    public void addEventListener(String type, IEventListener listener) {
        dispatcher.addEventListener(type, listener);
    }

    public void removeEventListener(String type, IEventListener listener) {
        dispatcher.removeEventListener(type, listener);
    }

    /**
     * Blocks until connected, then reads on a new thread. An earlier connection is closed first,
     * silently. Failing (or disconnect() meanwhile) throws and raises no event.
     */
    public void connect(String host, int port) throws IOException {
        Connection c = new Connection();
        Connection old;
        synchronized (this) {
            old = connection;
            connection = c;
        }
        if (old != null) {
            old.closedHere = true;
            close(old);
        }
        DataInputStream in;
        try {
            c.socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MS);
            c.socket.setTcpNoDelay(true);
            in = new DataInputStream(new BufferedInputStream(c.socket.getInputStream()));
            c.out = new DataOutputStream(new BufferedOutputStream(c.socket.getOutputStream()));
            if (c.closedHere) {
                throw new IOException("Disconnected while connecting");
            }
        } catch (IOException e) {
            close(c);
            synchronized (this) {
                if (connection == c) {
                    connection = null;
                }
            }
            throw e;
        }
        dispatcher.dispatchEvent(new BaseEvent(ON_CONNECT));
        Thread reader = new Thread(() -> read(c, in), "SFSReader");
        reader.setDaemon(true);
        reader.start();
    }

    private void read(Connection c, DataInputStream in) {
        try {
            while (connection == c) {
                Map<String, Object> args = new HashMap<>();
                args.put("message", Message.read(in));
                dispatcher.dispatchEvent(new BaseEvent(ON_DATA, args));
            }
        } catch (EOFException e) {
            Log.d(TAG, "closed by the peer");
        } catch (IOException e) {
            if (!c.closedHere && connection == c) {
                Log.w(TAG, "read failed: " + e);
                Map<String, Object> args = new HashMap<>();
                args.put("message", String.valueOf(e.getMessage()));
                dispatcher.dispatchEvent(new BaseEvent(ON_ERROR, args));
            }
        } finally {
            close(c);
            // A connection replaced by a newer one ends without events.
            boolean current;
            synchronized (this) {
                current = connection == c;
                if (current) {
                    connection = null;
                }
            }
            if (current) {
                dispatcher.dispatchEvent(new BaseEvent(ON_DISCONNECT));
            }
        }
    }

    public void write(ISFSObject message) throws IOException {
        Connection c = connection;
        if (c == null || c.out == null) {
            throw new IOException("Not connected");
        }
        Message.write(c.out, message);
    }

    public boolean isConnected() {
        Connection c = connection;
        return c != null && c.out != null && !c.socket.isClosed();
    }

    /**
     * Closes the connection (or the attempt in progress); OnDisconnect follows from the reader.
     */
    public void disconnect() {
        Connection c = connection;
        if (c != null) {
            c.closedHere = true;
            close(c);
        }
    }

    /**
     * Drops the connection abruptly: the peer sees a reset instead of an orderly close.
     */
    public void kill() {
        Connection c = connection;
        if (c != null) {
            c.closedHere = true;
            try {
                c.socket.setSoLinger(true, 0);
            } catch (IOException e) {
                Log.w(TAG, "linger: " + e);
            }
            close(c);
        }
    }

    private static void close(Connection c) {
        try {
            c.socket.close();
        } catch (IOException e) {
            Log.w(TAG, "close: " + e);
        }
    }
}
