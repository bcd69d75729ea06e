// Stands in for the camera device's LAN side: it answers the app's UDP discovery
// ("SEARCH * CTP/1.0" -> "REPLY * CTP/1.0" with -sn/-state/-ip/-p2pid/-setwifi lines, port 7997 as
// the app hard-codes it; -setwifi names tgwebrtc while CameraRtc runs) and serves HTTP on port
// 20202: POST /setwifi (JSON ssid, key, userid, bind_token: the device takes the Wi-Fi and reports
// itself bound) and GET /getlog (its log).
package com.brirolin.stubs.camera;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

public class CameraLan {
    public static final int UDP_PORT = 7997, HTTP_PORT = 20202;
    /** The address the device announces in discovery replies (a setting; this machine by default). */
    public volatile String ip = InetAddress.getLoopbackAddress().getHostAddress();
    private final CameraDevice device;
    private DatagramSocket udp, replies;
    private ServerSocket http;

    CameraLan(CameraDevice device) {
        this.device = device;
    }

    /**
     * Binds discovery to the limited broadcast address, so it gets the app's searches and leaves the
     * port free for the app's own socket on this machine (the app binds 7997 too); replies go from
     * another socket to the sender's address. HTTP binds all interfaces (0 = a free port).
     */
    public synchronized void start(int udpPort, int httpPort) throws IOException {
        udp = new DatagramSocket(null);
        udp.setReuseAddress(true);
        udp.bind(new InetSocketAddress(InetAddress.getByName("255.255.255.255"), udpPort));
        replies = new DatagramSocket();
        http = new ServerSocket(httpPort);
        daemon(this::discovery, "camera-stub-udp");
        daemon(this::serve, "camera-stub-http");
        device.log("LAN: discovery on udp " + udpPort() + ", http on " + httpPort());
    }

    public int udpPort() {
        return udp == null ? -1 : udp.getLocalPort();
    }

    public int httpPort() {
        return http == null ? -1 : http.getLocalPort();
    }

    synchronized void stop() {
        if (udp != null) udp.close();
        if (replies != null) replies.close();
        try {
            if (http != null) http.close();
        } catch (IOException ignored) {
        }
    }

    private static void daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
    }

    private void discovery() {
        byte[] buf = new byte[1500];
        try {
            while (true) {
                DatagramPacket in = new DatagramPacket(buf, buf.length);
                udp.receive(in);
                if (!new String(buf, 0, in.getLength(), StandardCharsets.UTF_8).startsWith("SEARCH * CTP/1.0")) continue;
                byte[] reply = ("REPLY * CTP/1.0\r\n-sn " + device.deviceId + "\r\n-state 0x0\r\n-ip " + ip
                        + "\r\n-p2pid " + device.p2pId + "\r\n-setwifi http" + (device.rtc.running() ? ",tgwebrtc" : "") + "\r\n").getBytes(StandardCharsets.UTF_8);
                replies.send(new DatagramPacket(reply, reply.length, in.getSocketAddress()));
            }
        } catch (IOException e) {
            // closed
        }
    }

    private void serve() {
        try {
            while (true) {
                Socket s = http.accept();
                daemon(() -> handle(s), "camera-stub-http-conn");
            }
        } catch (IOException e) {
            // closed
        }
    }

    private void handle(Socket s) {
        try (s) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            String[] request = line(in).split(" ");
            int length = 0;
            for (String h; !(h = line(in)).isEmpty(); ) {
                if (h.toLowerCase(Locale.ROOT).startsWith("content-length:")) length = Integer.parseInt(h.substring(15).trim());
            }
            String body = new String(in.readNBytes(length), StandardCharsets.UTF_8);
            // the target may come in absolute form (http://host:port/path), as through a proxy
            String path = request.length > 1 ? request[1].replaceFirst("^http://[^/]*", "").split("\\?")[0] : "";
            int status = 200;
            String type = "application/json", out;
            if (path.equals("/setwifi") && request[0].equals("POST")) {
                JsonObject p = JsonParser.parseString(body).getAsJsonObject();
                device.provision(str(p, "bind_token"), str(p, "ssid"), str(p, "key"));
                out = "{\"code\":0,\"msg\":\"ok\"}";
            } else if (path.equals("/getlog")) {
                type = "text/plain";
                out = device.logText();
            } else {
                status = 404;
                out = "{\"code\":404,\"msg\":\"not found\"}";
            }
            byte[] data = out.getBytes(StandardCharsets.UTF_8);
            OutputStream o = s.getOutputStream();
            o.write(("HTTP/1.1 " + status + (status == 200 ? " OK" : " Not Found") + "\r\nContent-Type: " + type
                    + "; charset=utf-8\r\nContent-Length: " + data.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            o.write(data);
            o.flush();
        } catch (IOException | RuntimeException e) {
            device.log("http: " + e);
        }
    }

    private static String str(JsonObject p, String k) {
        return p.has(k) && !p.get(k).isJsonNull() ? p.get(k).getAsString() : "";
    }

    static String line(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int c; (c = in.read()) != -1 && c != '\n'; ) if (c != '\r') b.write(c);
        return b.toString(StandardCharsets.UTF_8);
    }
}
