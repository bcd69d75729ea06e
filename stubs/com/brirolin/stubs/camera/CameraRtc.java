// Stands in for the camera device's local WebRTC signalling: the websocket the app opens at
// ws://<device ip>:3576/ in LAN WebRTC mode (SocketConnection's socket.io text frames). It answers
// the ping "2" with "3", and a call, 42["message","{from, to: device id, type: webrtc, message:
// {type: call, offer: base64 SDP, id}}"], with 42["message","{from: device id, to, type: webrtc,
// message: {type: answer, id, sdp: base64 SDP}}"]. The answer's SDP names the device id as its
// ice-ufrag and the camera's session port as its host candidate, so the org.webrtc stand-in's
// connection reaches a CameraDevice session (framing at the top of org.webrtc.PeerConnection).
// While it runs, the discovery reply announces tgwebrtc.
package com.brirolin.stubs.camera;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Locale;

public class CameraRtc {
    public static final int WS_PORT = 3576;
    private final CameraDevice device;
    private ServerSocket server;

    CameraRtc(CameraDevice device) {
        this.device = device;
    }

    /** Serves the signalling websocket on all interfaces at port (the app always dials 3576). */
    public synchronized void start(int port) throws IOException {
        server = new ServerSocket(port);
        Thread t = new Thread(() -> {
            try {
                while (true) {
                    Socket s = server.accept();
                    Thread c = new Thread(() -> serve(s), "camera-stub-ws-conn");
                    c.setDaemon(true);
                    c.start();
                }
            } catch (IOException e) {
                // closed
            }
        }, "camera-stub-ws");
        t.setDaemon(true);
        t.start();
        device.log("LAN: webrtc signalling on ws port " + server.getLocalPort());
    }

    public boolean running() {
        ServerSocket s = server;
        return s != null && !s.isClosed();
    }

    synchronized void stop() {
        try {
            if (server != null) server.close();
        } catch (IOException ignored) {
        }
    }

    private void serve(Socket s) {
        try (s) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            String key = "";
            for (String h; !(h = CameraLan.line(in)).isEmpty(); ) {
                if (h.toLowerCase(Locale.ROOT).startsWith("sec-websocket-key:")) key = h.substring(18).trim();
            }
            byte[] sha = MessageDigest.getInstance("SHA-1").digest((key + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").getBytes(StandardCharsets.ISO_8859_1));
            OutputStream out = s.getOutputStream();
            out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\nSec-WebSocket-Accept: "
                    + Base64.getEncoder().encodeToString(sha) + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
            for (String text; (text = readText(in, out)) != null; ) {
                String reply = text.equals("2") ? "3" : text.startsWith("42[") ? answer(text.substring(2)) : null;
                if (reply != null) frame(out, 1, reply.getBytes(StandardCharsets.UTF_8));
            }
        } catch (IOException | GeneralSecurityException e) {
            // the app closed the socket
        }
    }

    /** The answer to a call to this device in a "message" event; null for any other event. */
    private String answer(String event) {
        try {
            JsonArray a = JsonParser.parseString(event).getAsJsonArray();
            JsonObject m = JsonParser.parseString(a.get(1).getAsString()).getAsJsonObject();
            JsonObject call = m.getAsJsonObject("message");
            if (!"message".equals(a.get(0).getAsString()) || !device.deviceId.equals(m.get("to").getAsString())
                    || call == null || !"call".equals(call.get("type").getAsString())) return null;
            String ip = device.lan.ip;
            String sdp = "v=0\r\no=- 1 2 IN IP4 " + ip + "\r\ns=-\r\nt=0 0\r\nm=application 9 TCP/DTLS/SCTP webrtc-datachannel\r\n"
                    + "c=IN IP4 " + ip + "\r\na=ice-ufrag:" + device.deviceId + "\r\na=mid:0\r\na=sctp-port:5000\r\n"
                    + "a=candidate:1 1 tcp 2130706431 " + ip + " " + device.port() + " typ host\r\n";
            JsonObject answer = new JsonObject();
            answer.addProperty("type", "answer");
            answer.add("id", call.get("id"));
            answer.addProperty("sdp", Base64.getEncoder().encodeToString(sdp.getBytes(StandardCharsets.UTF_8)));
            JsonObject reply = new JsonObject();
            reply.addProperty("from", device.deviceId);
            reply.add("to", m.get("from"));
            reply.addProperty("type", "webrtc");
            reply.addProperty("message", answer.toString());
            JsonArray e = new JsonArray();
            e.add("message");
            e.add(reply.toString());
            device.log("webrtc call " + call.get("id") + " answered");
            return "42" + e;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The next text message (the app's frames are masked); null once the app closes. Pings are answered. */
    private static String readText(InputStream in, OutputStream out) throws IOException {
        while (true) {
            int b0 = in.read(), b1 = in.read();
            if (b0 < 0 || b1 < 0) return null;
            long len = b1 & 0x7F;
            if (len == 126) len = ByteBuffer.wrap(in.readNBytes(2)).getShort() & 0xFFFF;
            else if (len == 127) len = ByteBuffer.wrap(in.readNBytes(8)).getLong();
            byte[] mask = (b1 & 0x80) != 0 ? in.readNBytes(4) : new byte[4];
            byte[] p = in.readNBytes((int) len);
            for (int i = 0; i < p.length; i++) p[i] ^= mask[i % 4];
            int op = b0 & 0x0F;
            if (op == 8) return null;
            if (op == 9) frame(out, 10, p);
            else if (op == 1) return new String(p, StandardCharsets.UTF_8);
        }
    }

    private static void frame(OutputStream out, int op, byte[] p) throws IOException {
        ByteArrayOutputStream f = new ByteArrayOutputStream();
        f.write(0x80 | op);
        if (p.length < 126) {
            f.write(p.length);
        } else if (p.length < 65536) {
            f.write(126);
            f.write(p.length >> 8);
            f.write(p.length);
        } else {
            f.write(127);
            f.writeBytes(ByteBuffer.allocate(8).putLong(p.length).array());
        }
        f.writeBytes(p);
        out.write(f.toByteArray());
        out.flush();
    }
}
