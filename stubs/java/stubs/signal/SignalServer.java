// Stand-in for the call room (signalling) server that MilktalkApplication.getSignalUrl() names:
// a WebSocket server on loopback with rooms of two members. The app's WebSocketRTCClient opens
// <url>/join/<roomId>; the first member of a room is the initiator. The server answers
// {"cmd":"joined","initiator":..,"messages":[..]} (what the other member sent while alone) or
// {"cmd":"error","msg":..}, then hands every text message on to the other member unread, keeps
// it for a member still to come, and sends {"type":"bye"} to the one left when a member goes.
package stubs.signal;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class SignalServer {

    private static final String JOIN_PATH = "/join/";

    /** Two places; the pending messages were sent by the member present to the one not yet come. */
    private static class Room {
        final String m_strId;
        final WebSocket[] m_arrMembers = new WebSocket[2];
        final List<String> m_lstPending = new ArrayList<String>();

        Room(String p_strId) {
            m_strId = p_strId;
        }

        WebSocket other(WebSocket p_conn) {
            return m_arrMembers[0] == p_conn ? m_arrMembers[1] : m_arrMembers[0];
        }

        boolean isEmpty() {
            return m_arrMembers[0] == null && m_arrMembers[1] == null;
        }
    }

    private final int m_nPort;
    private Server m_server = null;

    /** p_nPort 0 takes any free port; start() tells which. */
    public SignalServer(int p_nPort) {
        m_nPort = p_nPort;
    }

    /** Starts listening on 127.0.0.1 and returns the bound port. */
    public synchronized int start() throws Exception {
        if (m_server != null) {
            return m_server.getPort();
        }
        Server w_server = new Server(new InetSocketAddress(InetAddress.getLoopbackAddress(), m_nPort));
        w_server.setReuseAddr(true);
        w_server.start();
        if (!w_server.m_started.await(10, TimeUnit.SECONDS)) {
            w_server.stop();
            throw new IllegalStateException("signal server did not start");
        }
        if (w_server.m_startError != null) {
            throw w_server.m_startError;
        }
        m_server = w_server;
        return m_server.getPort();
    }

    public synchronized void stop() {
        if (m_server == null) {
            return;
        }
        try {
            m_server.stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        m_server = null;
    }

    /** java stubs.signal.SignalServer [port]; the port defaults to the setting signal.port, else 0. */
    public static void main(String[] p_args) throws Exception {
        int w_nPort = p_args.length > 0 ? Integer.parseInt(p_args[0]) : Integer.getInteger("signal.port", 0);
        final SignalServer w_signal = new SignalServer(w_nPort);
        System.out.println("signal server on port " + w_signal.start());
        Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override
            public void run() {
                w_signal.stop();
            }
        });
    }

    private static class Server extends WebSocketServer {
        final CountDownLatch m_started = new CountDownLatch(1);
        volatile Exception m_startError = null;
        private final Map<String, Room> m_mapRooms = new HashMap<String, Room>();
        private final Map<WebSocket, Room> m_mapRoomOf = new HashMap<WebSocket, Room>();

        Server(InetSocketAddress p_address) {
            super(p_address);
        }

        @Override
        public void onStart() {
            m_started.countDown();
        }

        @Override
        public synchronized void onOpen(WebSocket p_conn, ClientHandshake p_handshake) {
            String w_strPath = p_handshake.getResourceDescriptor();
            int w_nQuery = w_strPath.indexOf('?');
            if (w_nQuery >= 0) {
                w_strPath = w_strPath.substring(0, w_nQuery);
            }
            String w_strRoomId;
            try {
                w_strRoomId = URLDecoder.decode(w_strPath.substring(JOIN_PATH.length()), "UTF-8");
            } catch (UnsupportedEncodingException | IndexOutOfBoundsException e) {
                w_strRoomId = "";
            }
            if (!w_strPath.startsWith(JOIN_PATH) || w_strRoomId.isEmpty()) {
                p_conn.send("{\"cmd\":\"error\",\"msg\":\"no room given\"}");
                p_conn.close();
                return;
            }
            Room w_room = m_mapRooms.get(w_strRoomId);
            if (w_room == null) {
                w_room = new Room(w_strRoomId);
                m_mapRooms.put(w_strRoomId, w_room);
            }
            int w_nPlace = w_room.m_arrMembers[0] == null ? 0 : (w_room.m_arrMembers[1] == null ? 1 : -1);
            if (w_nPlace < 0) {
                p_conn.send("{\"cmd\":\"error\",\"msg\":\"room is full\"}");
                p_conn.close();
                return;
            }
            boolean w_bInitiator = w_room.isEmpty();
            w_room.m_arrMembers[w_nPlace] = p_conn;
            m_mapRoomOf.put(p_conn, w_room);

            StringBuilder w_reply = new StringBuilder("{\"cmd\":\"joined\",\"initiator\":")
                    .append(w_bInitiator).append(",\"messages\":[");
            for (int i = 0; i < w_room.m_lstPending.size(); i++) {
                w_reply.append(i > 0 ? "," : "").append(w_room.m_lstPending.get(i));
            }
            w_room.m_lstPending.clear();
            p_conn.send(w_reply.append("]}").toString());
        }

        @Override
        public synchronized void onMessage(WebSocket p_conn, String p_strMessage) {
            Room w_room = m_mapRoomOf.get(p_conn);
            if (w_room == null) {
                return;
            }
            WebSocket w_other = w_room.other(p_conn);
            if (w_other != null) {
                w_other.send(p_strMessage);
            } else {
                w_room.m_lstPending.add(p_strMessage);
            }
        }

        @Override
        public synchronized void onClose(WebSocket p_conn, int p_nCode, String p_strReason, boolean p_bRemote) {
            Room w_room = m_mapRoomOf.remove(p_conn);
            if (w_room == null) {
                return;
            }
            WebSocket w_other = w_room.other(p_conn);
            w_room.m_arrMembers[w_room.m_arrMembers[0] == p_conn ? 0 : 1] = null;
            w_room.m_lstPending.clear();
            if (w_other != null && w_other.isOpen()) {
                w_other.send("{\"type\":\"bye\"}");
            }
            if (w_room.isEmpty()) {
                m_mapRooms.remove(w_room.m_strId);
            }
        }

        @Override
        public void onError(WebSocket p_conn, Exception p_ex) {
            if (p_conn == null) {
                // The server socket itself failed (e.g. the port is taken).
                m_startError = p_ex;
                m_started.countDown();
            }
        }
    }
}
