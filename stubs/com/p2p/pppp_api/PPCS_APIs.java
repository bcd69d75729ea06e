// Stand-in for the CS2 PPCS P2P SDK (com.p2p.pppp_api): PPCS_APIs, a small working replacement
// that reaches a camera stand-in over TCP on this machine instead of P2P over UDP.
//
// Where: host = system property "ppcs.host" (default 127.0.0.1), port = "ppcs.port" (default
// 32108). PPCS_Connect and PPCS_ConnectByServer both go there; the server string is not used.
// One TCP connection per session. Every message, both ways, is a frame:
//     [1 byte channel][4 bytes big-endian length][length bytes payload]
// 1. The client opens the connection and sends a hello on channel 0xFF whose payload is
//    [1 byte mode (the bEnableLanSearch byte the caller passed)][UTF-8 device id (p2p id)].
// 2. The camera answers on channel 0xFF with a 4-byte big-endian int: 0 = accepted, or a
//    negative PPCS error code for PPCS_Connect to return (e.g. -6 device not online).
// 3. After that, frames on channels 0..7 carry the bytes of each PPCS_Write as they are; each
//    channel is a byte stream on the receiving side (frame boundaries are not kept).
// 4. Closing the connection ends the session (PPCS_Read/Check then answer -12, closed by remote).
// Return codes as the SDK's: 0 ok, -1 not initialized, -2 already initialized, -3 time out,
// -11 invalid session handle, -12 session closed by remote, -14 session closed by this side.
package com.p2p.pppp_api;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PPCS_APIs {
    public static final int ERROR_PPCS_SUCCESSFUL = 0;
    public static final int ERROR_PPCS_NOT_INITIALIZED = -1;
    public static final int ERROR_PPCS_ALREADY_INITIALIZED = -2;
    public static final int ERROR_PPCS_TIME_OUT = -3;
    public static final int ERROR_PPCS_INVALID_SESSION_HANDLE = -11;
    public static final int ERROR_PPCS_SESSION_CLOSED_REMOTE = -12;
    public static final int ERROR_PPCS_SESSION_CLOSED_CALLED = -14;

    private static final int HELLO = 0xFF;
    private static final int CONNECT_TIMEOUT_MS = 5000;

    private static boolean initialized;
    private static int nextSession;
    private static final Map<Integer, Session> sessions = new ConcurrentHashMap<>();

    public static synchronized int PPCS_Initialize(byte[] parameter) {
        if (initialized) return ERROR_PPCS_ALREADY_INITIALIZED;
        initialized = true;
        return ERROR_PPCS_SUCCESSFUL;
    }

    public static synchronized int PPCS_DeInitialize() {
        for (Session s : sessions.values()) s.close();
        sessions.clear();
        initialized = false;
        return ERROR_PPCS_SUCCESSFUL;
    }

    public static int PPCS_Connect(String did, byte bEnableLanSearch, int udpPort) {
        return connect(did, bEnableLanSearch);
    }

    public static int PPCS_ConnectByServer(String did, byte bEnableLanSearch, int udpPort, String serverString) {
        return connect(did, bEnableLanSearch);
    }

    private static int connect(String did, byte mode) {
        synchronized (PPCS_APIs.class) {
            if (!initialized) return ERROR_PPCS_NOT_INITIALIZED;
        }
        String host = System.getProperty("ppcs.host", "127.0.0.1");
        int port = Integer.parseInt(System.getProperty("ppcs.port", "32108"));
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MS);
            socket.setTcpNoDelay(true);
            byte[] id = did.getBytes(StandardCharsets.UTF_8);
            byte[] hello = new byte[id.length + 1];
            hello[0] = mode;
            System.arraycopy(id, 0, hello, 1, id.length);
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            writeFrame(out, HELLO, hello, hello.length);
            socket.setSoTimeout(CONNECT_TIMEOUT_MS);
            DataInputStream in = new DataInputStream(socket.getInputStream());
            int answer = 0;
            while (true) {
                int channel = in.readUnsignedByte();
                byte[] payload = new byte[in.readInt()];
                in.readFully(payload);
                if (channel == HELLO && payload.length >= 4) {
                    answer = ((payload[0] & 0xff) << 24) | ((payload[1] & 0xff) << 16) | ((payload[2] & 0xff) << 8) | (payload[3] & 0xff);
                    break;
                }
            }
            if (answer < 0) {
                socket.close();
                return answer;
            }
            socket.setSoTimeout(0);
            Session session = new Session(socket, in, out);
            int handle;
            synchronized (PPCS_APIs.class) {
                handle = nextSession++;
                sessions.put(handle, session);
            }
            session.start();
            return handle;
        } catch (IOException e) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            return ERROR_PPCS_TIME_OUT;
        }
    }

    public static int PPCS_Check(int sessionHandle, st_PPCS_Session info) {
        Session s = sessions.get(sessionHandle);
        if (s == null) return ERROR_PPCS_INVALID_SESSION_HANDLE;
        int state = s.state();
        if (state != 0) return state;
        if (info != null) {
            info.myWanIP = s.socket.getLocalAddress().getHostAddress();
            info.remoteIP = s.socket.getInetAddress().getHostAddress();
            info.remotePort = s.socket.getPort();
            info.mode = 0;
        }
        return ERROR_PPCS_SUCCESSFUL;
    }

    /** writeSize[0]: bytes not yet sent (always 0, writes go straight to the socket); readSize[0]: bytes waiting to be read. */
    public static int PPCS_Check_Buffer(int sessionHandle, byte channel, int[] writeSize, int[] readSize) {
        Session s = sessions.get(sessionHandle);
        if (s == null) return ERROR_PPCS_INVALID_SESSION_HANDLE;
        int state = s.state();
        if (state != 0) return state;
        if (writeSize != null) writeSize[0] = 0;
        if (readSize != null) readSize[0] = s.available(channel & 0xff);
        return ERROR_PPCS_SUCCESSFUL;
    }

    public static int PPCS_Write(int sessionHandle, byte channel, byte[] data, int size) {
        Session s = sessions.get(sessionHandle);
        if (s == null) return ERROR_PPCS_INVALID_SESSION_HANDLE;
        int state = s.state();
        if (state != 0) return state;
        try {
            synchronized (s.out) {
                writeFrame(s.out, channel & 0xff, data, size);
            }
            return size;
        } catch (IOException e) {
            s.remoteClosed();
            return ERROR_PPCS_SESSION_CLOSED_REMOTE;
        }
    }

    /**
     * size[0] in: bytes wanted; out: bytes read. Answers 0 once all are read, -3 if the time ran
     * out first (size[0] then tells how many did come), or the closed code once the buffer is empty.
     */
    public static int PPCS_Read(int sessionHandle, byte channel, byte[] data, int[] size, int timeoutMs) {
        Session s = sessions.get(sessionHandle);
        if (s == null) return ERROR_PPCS_INVALID_SESSION_HANDLE;
        return s.read(channel & 0xff, data, size, timeoutMs);
    }

    public static int PPCS_Close(int sessionHandle) {
        Session s = sessions.remove(sessionHandle);
        if (s == null) return ERROR_PPCS_INVALID_SESSION_HANDLE;
        s.close();
        return ERROR_PPCS_SUCCESSFUL;
    }

    public static int PPCS_ForceClose(int sessionHandle) {
        return PPCS_Close(sessionHandle);
    }

    public static int PPCS_NetworkDetect(st_PPCS_NetInfo info, int udpPort) {
        try {
            info.myLanIP = InetAddress.getLocalHost().getHostAddress();
        } catch (IOException ignored) {
        }
        return ERROR_PPCS_SUCCESSFUL;
    }

    private static void writeFrame(DataOutputStream out, int channel, byte[] data, int size) throws IOException {
        out.writeByte(channel);
        out.writeInt(size);
        out.write(data, 0, size);
        out.flush();
    }

    /** One connection: a reader thread sorts incoming frames into per-channel byte queues. */
    private static class Session {
        final Socket socket;
        final DataInputStream in;
        final DataOutputStream out;
        private final ArrayDeque<byte[]>[] queues = newQueues();
        private final int[] heads = new int[256];
        private final int[] counts = new int[256];
        private boolean closedRemote;
        private boolean closedCalled;

        Session(Socket socket, DataInputStream in, DataOutputStream out) {
            this.socket = socket;
            this.in = in;
            this.out = out;
        }

        @SuppressWarnings("unchecked")
        private static ArrayDeque<byte[]>[] newQueues() {
            ArrayDeque<byte[]>[] q = new ArrayDeque[256];
            for (int i = 0; i < q.length; i++) q[i] = new ArrayDeque<>();
            return q;
        }

        void start() {
            Thread t = new Thread(() -> {
                try {
                    while (true) {
                        int channel = in.readUnsignedByte();
                        byte[] payload = new byte[in.readInt()];
                        in.readFully(payload);
                        if (channel == HELLO || payload.length == 0) continue;
                        synchronized (this) {
                            queues[channel].add(payload);
                            counts[channel] += payload.length;
                            notifyAll();
                        }
                    }
                } catch (IOException e) {
                    remoteClosed();
                }
            }, "ppcs-session-reader");
            t.setDaemon(true);
            t.start();
        }

        synchronized int state() {
            if (closedCalled) return ERROR_PPCS_SESSION_CLOSED_CALLED;
            if (closedRemote) return ERROR_PPCS_SESSION_CLOSED_REMOTE;
            return ERROR_PPCS_SUCCESSFUL;
        }

        synchronized int available(int channel) {
            return counts[channel];
        }

        synchronized void remoteClosed() {
            closedRemote = true;
            notifyAll();
        }

        void close() {
            synchronized (this) {
                closedCalled = true;
                notifyAll();
            }
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }

        synchronized int read(int channel, byte[] data, int[] size, int timeoutMs) {
            int want = Math.min(size[0], data.length);
            int got = 0;
            long deadline = System.currentTimeMillis() + Math.max(timeoutMs, 0);
            ArrayDeque<byte[]> queue = queues[channel];
            while (true) {
                while (got < want && !queue.isEmpty()) {
                    byte[] chunk = queue.peek();
                    int n = Math.min(want - got, chunk.length - heads[channel]);
                    System.arraycopy(chunk, heads[channel], data, got, n);
                    got += n;
                    counts[channel] -= n;
                    heads[channel] += n;
                    if (heads[channel] == chunk.length) {
                        queue.poll();
                        heads[channel] = 0;
                    }
                }
                size[0] = got;
                if (got == want) return ERROR_PPCS_SUCCESSFUL;
                int state = state();
                if (state != 0) return state;
                long left = deadline - System.currentTimeMillis();
                if (left <= 0) return ERROR_PPCS_TIME_OUT;
                try {
                    wait(left);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return ERROR_PPCS_TIME_OUT;
                }
            }
        }
    }
}
