/*
 * Stand-in for the game's SmartFox server: a plain server on 127.0.0.1 (a free port) speaking the
 * wire format of the SmartFox client replacement (sfs2x.client.core.Message). It answers the
 * handshake, a login with the user's name and zone and the login params echoed (an empty user name
 * is rejected), each extension request with the request's own command and params, and a logout;
 * sendPublicMessage sends a chat message to the logged-in users, kick closes a user's connection
 * with a reason and drop resets it.
 */
package com.selranex.zombie.net;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSDataWrapper;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import sfs2x.client.core.Message;

public class GameServer implements Closeable {
    public static final short ERROR_EMPTY_USER_NAME = 4;
    public static final String REASON_KICK = "kick";

    private final ServerSocket serverSocket;
    private final Set<Session> sessions = ConcurrentHashMap.newKeySet();
    private final AtomicInteger nextSessionId = new AtomicInteger(1);

    public GameServer() throws IOException {
        serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::accept, "GameServer-accept");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public String getHost() {
        return serverSocket.getInetAddress().getHostAddress();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /**
     * Open connections, logged in or not.
     */
    public int getSessionCount() {
        return sessions.size();
    }

    /**
     * Sends the text and its data to each logged-in user's client; returns how many were sent.
     */
    public int sendPublicMessage(String text, ISFSObject data) {
        ISFSObject message = new SFSObject();
        message.putUtfString(Message.ACTION, Message.PUBLIC_MESSAGE);
        message.putUtfString(Message.MESSAGE, text);
        message.putSFSObject(Message.PARAMS, data);
        int sent = 0;
        for (Session session : sessions) {
            if (session.userName != null && session.send(message)) {
                sent++;
            }
        }
        return sent;
    }

    /**
     * Tells the user's client the reason and closes its connection; false when no such user is
     * logged in.
     */
    public boolean kick(String userName, String reason) {
        Session session = loggedIn(userName);
        if (session != null) {
            session.disconnect(reason);
        }
        return session != null;
    }

    /**
     * Drops the user's connection abruptly, as a failing network would: the client sees a reset
     * instead of an orderly close. False when no such user is logged in.
     */
    public boolean drop(String userName) {
        Session session = loggedIn(userName);
        if (session != null) {
            session.reset();
        }
        return session != null;
    }

    private Session loggedIn(String userName) {
        for (Session session : sessions) {
            if (userName.equals(session.userName)) {
                return session;
            }
        }
        return null;
    }

    @Override
    public void close() {
        try {
            serverSocket.close();
        } catch (IOException ignored) {
            // Closing anyway.
        }
        for (Session session : sessions) {
            session.close();
        }
    }

    private void accept() {
        while (!serverSocket.isClosed()) {
            Socket socket;
            try {
                socket = serverSocket.accept();
            } catch (IOException e) {
                // The server socket was closed.
                return;
            }
            try {
                Session session = new Session(socket, nextSessionId.getAndIncrement());
                sessions.add(session);
                Thread reader = new Thread(session, "GameServer-session-" + session.id);
                reader.setDaemon(true);
                reader.start();
            } catch (IOException e) {
                try {
                    socket.close();
                } catch (IOException ignored) {
                    // Dropping this client anyway.
                }
            }
        }
    }

    private final class Session implements Runnable {
        final Socket socket;
        final int id;
        final DataOutputStream out;
        volatile String userName;
        volatile String zone = "";

        Session(Socket socket, int id) throws IOException {
            this.socket = socket;
            this.id = id;
            out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
        }

        @Override
        public void run() {
            try {
                DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
                while (true) {
                    ISFSObject answer = answer(Message.read(in));
                    if (answer != null) {
                        Message.write(out, answer);
                    }
                }
            } catch (IOException e) {
                // The client closed or dropped the connection.
            } finally {
                close();
            }
        }

        private ISFSObject answer(ISFSObject request) {
            String action = request.getUtfString(Message.ACTION);
            ISFSObject answer = new SFSObject();
            answer.putUtfString(Message.ACTION, action);
            if (Message.HANDSHAKE.equals(action)) {
                answer.putInt(Message.SESSION_ID, id);
            } else if (Message.LOGIN.equals(action)) {
                String name = request.getUtfString(Message.USER_NAME);
                if (name == null || name.isEmpty()) {
                    answer.putUtfString(Message.ACTION, Message.LOGIN_ERROR);
                    answer.putUtfString(Message.ERROR_MESSAGE, "Login failed: empty user name");
                    answer.putShort(Message.ERROR_CODE, ERROR_EMPTY_USER_NAME);
                    return answer;
                }
                userName = name;
                zone = request.getUtfString(Message.ZONE);
                ISFSObject data = new SFSObject();
                ISFSObject params = request.getSFSObject(Message.PARAMS);
                for (Iterator<Map.Entry<String, SFSDataWrapper>> it = params.iterator(); it.hasNext();) {
                    Map.Entry<String, SFSDataWrapper> entry = it.next();
                    data.put(entry.getKey(), entry.getValue());
                }
                data.putUtfString("userName", name);
                data.putUtfString("zone", zone);
                answer.putUtfString(Message.USER_NAME, name);
                answer.putUtfString(Message.ZONE, zone);
                answer.putSFSObject(Message.PARAMS, data);
            } else if (Message.LOGOUT.equals(action)) {
                userName = null;
                answer.putUtfString(Message.ZONE, zone);
            } else if (Message.EXTENSION.equals(action)) {
                answer.putUtfString(Message.CMD, request.getUtfString(Message.CMD));
                answer.putSFSObject(Message.PARAMS, request.getSFSObject(Message.PARAMS));
            } else {
                return null;
            }
            return answer;
        }

        /**
         * Sends the reason and ends the output; the client then closes, which ends this session.
         */
        void disconnect(String reason) {
            ISFSObject message = new SFSObject();
            message.putUtfString(Message.ACTION, Message.DISCONNECT);
            message.putUtfString(Message.REASON, reason);
            try {
                Message.write(out, message);
                socket.shutdownOutput();
            } catch (IOException e) {
                close();
            }
        }

        boolean send(ISFSObject message) {
            try {
                Message.write(out, message);
                return true;
            } catch (IOException e) {
                close();
                return false;
            }
        }

        void reset() {
            try {
                socket.setSoLinger(true, 0);
            } catch (IOException ignored) {
                // Closed all the same.
            }
            close();
        }

        void close() {
            sessions.remove(this);
            try {
                socket.close();
            } catch (IOException ignored) {
                // Already closed.
            }
        }
    }
}
