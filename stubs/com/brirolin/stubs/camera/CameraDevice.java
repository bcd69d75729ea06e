// Stands in for the camera device: the camera the app reaches through the PPCS SDK (here the
// com.p2p.pppp_api stand-in, which carries each session over one TCP connection to this class, see
// the framing comment at the top of PPCS_APIs). It checks the password (32770 -> 32771), answers
// the commands of core.universal.instructions and the sample's settings with reply type =
// request type + 1 (or type 1 Tcis_ErrorResp for talk), keeps what a set command stores so the
// matching get reads it back, streams a short H.264 clip (codec 78) and an A-law tone (codec 138)
// with the 16-byte frame headers when live (per channel and camera) or playback starts, answers the SD-card record list,
// counts the talk audio and video-chat frames it receives, and after Wi-Fi provisioning reports itself bound to the
// backend stand-in. CameraLan adds the LAN side (UDP discovery, HTTP setwifi/getlog).
package com.brirolin.stubs.camera;

import com.brirolin.stubs.backend.BackendState;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public class CameraDevice {
    /**
     * The password the app sends in set-up (LAN search) mode over P2P, Camera.P2p_PWD. Over LAN
     * WebRTC it sends the device's password from its LAN search, which has none (empty).
     */
    public static final String SETUP_PASSWORD = "YOUR_P2P_PWD";
    private static final int HELLO = 0xFF;
    /** get command -> the set command whose stored payload it answers (same layout, see AVIOCTRLDEFs). */
    private static final Map<Integer, Integer> GET_TO_SET = new HashMap<>();

    static {
        int[][] pairs = {{814, 812}, {32822, 32824}, {1046, 1044}, {1060, 1058}, {1166, 1164}, {0x504, 0x502},
                {1122, 1120}, {32786, 32788}, {32790, 32792}, {32818, 32820}, {0x43C, 0x43A}, {806, 804}, {828, 826},
                {32800, 32802}, {1096, 1094}, {882, 880}, {866, 864}, {1088, 1086}, {1034, 1032}, {786, 784},
                {900, 898}, {1068, 1066}, {1080, 1078}, {1112, 1110}};
        for (int[] p : pairs) GET_TO_SET.put(p[0], p[1]);
    }

    public final String deviceId;
    public volatile String p2pId;
    public volatile String password;
    /** Where the device reports itself bound: the in-process backend state, or else the backend's base URL. */
    public volatile BackendState backend;
    public volatile String backendUrl;
    public volatile String wifiSsid = "", wifiKey = "";
    /** Bytes of talk audio (frame headers included) received from the app. */
    public final AtomicLong talkBytes = new AtomicLong();
    /** Video-chat frames (codec 78 H.264 or 79 MJPEG) received from the app. */
    public final AtomicLong chatFrames = new AtomicLong();
    /** A screen for video chat, as the Screen feature gives it ("h264:320x240"); null = none. */
    public volatile String screen;
    /** SD card size in MB; 0 = no card. */
    public volatile int sdTotalMb = 30000, sdFreeMb = 20000;
    public final CameraLan lan = new CameraLan(this);
    public final CameraRtc rtc = new CameraRtc(this);

    final Map<Integer, byte[]> store = new ConcurrentHashMap<>();
    private final Map<Integer, Integer> events = new ConcurrentHashMap<>();
    private final TreeMap<Integer, byte[]> presets = new TreeMap<>();
    private int presetType = 2;
    private final TreeMap<Integer, byte[]> tracks = new TreeMap<>();
    /** Cruise header as 1140 writes it: type, count, stay, active. */
    private byte[] cruiseHead = le(8).putShort((short) 1).putShort((short) 0).putShort((short) 10).array();
    private byte[] osdItems = new byte[0];
    private int osdCount, alarmToneId;
    private final ArrayDeque<String> logLines = new ArrayDeque<>();
    private final List<Session> sessions = new CopyOnWriteArrayList<>();
    private final ScheduledExecutorService timer = Executors.newScheduledThreadPool(3, r -> {
        Thread t = new Thread(r, "camera-stub-timer");
        t.setDaemon(true);
        return t;
    });
    private final byte[][] clip = {CameraMedia.h264KeyFrame(0), CameraMedia.h264KeyFrame(1)};
    private ServerSocket server;

    public CameraDevice(String deviceId, String password) {
        this.deviceId = deviceId;
        this.p2pId = deviceId;
        this.password = password;
    }

    /**
     * Listens for PPCS sessions on 127.0.0.1:port (0 = a free port) and points the PPCS stand-in
     * there (system property ppcs.port). Returns the port.
     */
    public synchronized int start(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        System.setProperty("ppcs.port", String.valueOf(server.getLocalPort()));
        Thread t = new Thread(this::accept, "camera-stub-accept");
        t.setDaemon(true);
        t.start();
        log("listening for sessions on port " + server.getLocalPort());
        return server.getLocalPort();
    }

    public int port() {
        return server == null ? -1 : server.getLocalPort();
    }

    public synchronized void stop() {
        try {
            if (server != null) server.close();
        } catch (IOException ignored) {
        }
        for (Session s : sessions) s.close();
        lan.stop();
        rtc.stop();
        timer.shutdownNow();
    }

    private void accept() {
        try {
            while (true) {
                Session s = new Session(server.accept());
                Thread t = new Thread(s::run, "camera-stub-session");
                t.setDaemon(true);
                t.start();
            }
        } catch (IOException e) {
            // server closed
        }
    }

    void log(String line) {
        String l = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + " [" + deviceId + "] " + line;
        synchronized (logLines) {
            logLines.add(l);
            if (logLines.size() > 300) logLines.poll();
        }
        System.out.println("[camera] " + line);
    }

    /** The device changes the doorbell call's state (3: it hung up): a codec-0 frame of type 5 on the live video. */
    public void callState(int state) throws IOException {
        for (Session s : sessions) s.callState(state);
        log("call state " + state);
    }

    /** The device log, as GET /getlog serves it. */
    public String logText() {
        synchronized (logLines) {
            return String.join("\n", logLines) + "\n";
        }
    }

    /** Wi-Fi set-up as text "bindToken\nssid\npassword\nuserId" (P2P 32774, the QR code, Bluetooth). */
    public void provision(String config) {
        String[] f = config.split("\n", -1);
        provision(f[0], f.length > 1 ? f[1] : "", f.length > 2 ? f[2] : "");
    }

    /** Takes the Wi-Fi credentials and, unless it is only a Wi-Fi change, reports itself bound with the token. */
    public void provision(String bindToken, String ssid, String key) {
        wifiSsid = ssid;
        wifiKey = key;
        log("wifi set to '" + ssid + "'");
        if (bindToken == null || bindToken.isEmpty() || "change".equals(bindToken)) return;
        timer.schedule(() -> reportBound(bindToken), 500, TimeUnit.MILLISECONDS);
    }

    private void reportBound(String token) {
        boolean ok = false;
        try {
            BackendState b = backend;
            if (b != null) {
                ok = b.claimPreBind(token, deviceId);
            } else if (backendUrl != null) {
                HttpURLConnection c = (HttpURLConnection) new URL(backendUrl.replaceAll("/+$", "") + "/stub/pre-bind").openConnection();
                c.setRequestMethod("POST");
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json");
                try (OutputStream o = c.getOutputStream()) {
                    o.write(("{\"token\":\"" + token.replace("\"", "") + "\",\"device_id\":\"" + deviceId + "\"}").getBytes(StandardCharsets.UTF_8));
                }
                ok = c.getResponseCode() == 200 && new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("\"ok\":1");
            }
        } catch (IOException | RuntimeException e) {
            log("binding report failed: " + e);
        }
        log("binding report with token " + token + (ok ? " accepted" : " not accepted"));
    }

    // ---- byte helpers (little-endian) ----

    static ByteBuffer le(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    static int intAt(byte[] b, int off) {
        return b.length >= off + 4 ? ByteBuffer.wrap(b, off, 4).order(ByteOrder.LITTLE_ENDIAN).getInt() : 0;
    }

    static byte[] ints(int... v) {
        ByteBuffer b = le(v.length * 4);
        for (int i : v) b.putInt(i);
        return b.array();
    }

    private static byte[] text(String s, int width) {
        return Arrays.copyOf(s.getBytes(StandardCharsets.UTF_8), width);
    }

    /** Epoch millis of an STimeDay (year(2) month day wday hour minute second) at off. */
    private static long timeDay(byte[] b, int off) {
        if (b.length < off + 8) return System.currentTimeMillis();
        Calendar c = Calendar.getInstance();
        ByteBuffer t = ByteBuffer.wrap(b, off, 8).order(ByteOrder.LITTLE_ENDIAN);
        int year = t.getShort(), month = t.get(), day = t.get();
        t.get();
        c.set(year, month - 1, day, t.get(), t.get(), t.get());
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    private static byte[] stimeDay(Calendar c) {
        return le(8).putShort((short) c.get(Calendar.YEAR)).put((byte) (c.get(Calendar.MONTH) + 1))
                .put((byte) c.get(Calendar.DAY_OF_MONTH)).put((byte) (c.get(Calendar.DAY_OF_WEEK) - 1))
                .put((byte) c.get(Calendar.HOUR_OF_DAY)).put((byte) c.get(Calendar.MINUTE))
                .put((byte) c.get(Calendar.SECOND)).array();
    }

    // ---- commands ----

    /** What a get answers before any set. */
    private byte[] initial(int get) {
        switch (get) {
            case 1046: case 1060: return ints(1);
            case 1166: return new byte[12];
            case 0x504: return new byte[4];
            case 1122: {
                ByteBuffer b = le(120).put(text("wlan0", 16)).putInt(1).put(text(lan.ip, 16)).put(text("255.255.255.0", 16));
                return b.put(text(lan.ip, 16)).put(text(lan.ip, 16)).put(new byte[16]).put(text("02:00:00:00:00:01", 20)).array();
            }
            case 32786: return le(12).putInt(0).putInt(0).put((byte) 2).array();
            case 32818: return le(8).putInt(0).put((byte) 1).array();
            case 0x43C: return ints(50);
            case 806: return le(14).putInt(0).putShort((short) 1).putShort((short) 0).putInt(50).put((byte) 0).put((byte) 0).array();
            case 1096: return ints(0, 2);
            case 1034: return new byte[20];
            case 786: return le(12).putInt(0).putInt(2).array();
            case 900: return ints(30);
            case 1068: return ints(60);
            case 1080: return ints(1, 50);
            default: return new byte[get == 828 || get == 866 || get == 1088 || get == 32822 || get == 814 ? 8 : 12];
        }
    }

    /** The reply payload (type = t + 1) to command t, or null for no reply. */
    private synchronized byte[] answer(Session s, int t, byte[] p) {
        Integer set = GET_TO_SET.get(t);
        if (set != null) return store.getOrDefault(set, initial(t));
        if (GET_TO_SET.containsValue(t)) {
            store.put(t, p);
            return new byte[16];
        }
        switch (t) {
            case 798: return ints(intAt(p, 0), events.getOrDefault(intAt(p, 0), 0));
            case 796: events.put(intAt(p, 0), intAt(p, 4)); return new byte[16];
            case 770: return ints(0, 0, intAt(p, 0) == 1 ? intAt(p, 4) : -1);
            case 816: {
                ByteBuffer b = le(64).put(text("STUBCAM", 16)).put(text("stub", 16)).putInt(0x01000000).putInt(1);
                return b.putInt(sdTotalMb).putInt(sdFreeMb).array();
            }
            case 32816: return ints(0, sdTotalMb, sdFreeMb, 0);
            case 896: sdFreeMb = sdTotalMb; log("SD card formatted"); return new byte[8];
            case 32784: log("reboot requested"); return new byte[4];
            case 32804: return ("{\"feature\":{\"Microphone\":\"aec\",\"AudioFmt\":\"g711a:8000:16:1\",\"Resolutions\":\"HD+SD\""
                    + (screen == null ? "" : ",\"Screen\":\"" + screen + "\"") + "},\"setting\":{}}").getBytes(StandardCharsets.UTF_8);
            case 32774: provision(new String(p, StandardCharsets.UTF_8)); return ints(0);
            case 836: return le(36).put(text(wifiSsid, 32)).put(new byte[2]).put((byte) 80).array();
            case 832: return le(40).putInt(1).put(text(wifiSsid.isEmpty() ? "stub-wifi" : wifiSsid, 32))
                    .put((byte) 0).put((byte) 4).put((byte) 80).put((byte) 1).array();
            case 1062: return ints(0, 80, 20);
            case 1064: return ints(0, 80);
            case 0x500: return ints(10, 10);
            case 1052: return le(32).putShort((short) 8000).put((byte) 16).put((byte) 1).putInt(1).put((byte) 1)
                    .put(new byte[7]).putInt(1).put((byte) CameraMedia.CODEC_G711A).put(new byte[7]).putInt(alarmToneId).array();
            case 1054: alarmToneId = intAt(p, 0); return new byte[16];
            case 1106: return intAt(p, 0) == 1 ? le(12).putInt(0).putShort((short) 8).putShort((short) presetType).array() : presetList();
            case 1108: {
                if (p.length > 12) {
                    presetType = p[6];
                    int flag = p[8] & 0xff | (p[9] & 0xff) << 8, index = p[10] & 0xff | (p[11] & 0xff) << 8;
                    byte[] item = Arrays.copyOfRange(p, 8, p.length);
                    item[0] = item[1] = 0;
                    if (flag == 4) presets.remove(index);
                    else presets.put(index, item);
                }
                return new byte[16];
            }
            case 1142: return intAt(p, 0) == 1 ? le(8).putInt(0).putShort((short) 4).putShort((short) 1).array() : cruiseList();
            case 1140: {
                int name = p.length > 4 && p[4] == 2 ? 0 : 32;
                if (p.length >= 12 + name + 6) {
                    int index = p[12 + name] & 0xff | (p[13 + name] & 0xff) << 8;
                    if (p[14 + name] == 1) tracks.remove(index);
                    else {
                        cruiseHead = Arrays.copyOfRange(p, 4, 12);
                        tracks.put(index, Arrays.copyOfRange(p, 12, p.length));
                    }
                }
                return new byte[16];
            }
            case 884: storeOsd(p); return new byte[16];
            case 886: return le(16 + osdItems.length).putInt(1).putShort((short) 0).putShort((short) 32).putInt(4)
                    .putInt(osdCount).put(osdItems).array();
            case 32768: return recordList(p);
            case 32778: {
                Calendar c = Calendar.getInstance();
                return le(8).putInt(1).putShort((short) c.get(Calendar.YEAR)).put((byte) (c.get(Calendar.MONTH) + 1))
                        .put((byte) c.get(Calendar.DAY_OF_MONTH)).array();
            }
            case 794: {
                int cmd = intAt(p, 4);
                if (cmd == 16) s.startPlayback(timeDay(p, 12));
                else if (cmd == 1) s.stopPlayback();
                return ints(cmd, 0, 0, 0);
            }
            default: return p;
        }
    }

    private byte[] presetList() {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        o.writeBytes(le(4).putShort((short) presets.size()).putShort((short) presetType).array());
        for (byte[] item : presets.values()) o.writeBytes(item);
        return o.toByteArray();
    }

    /** 1143: channel(4) type count stay active (2 each), then the kept tracks as 1140 wrote them. */
    private byte[] cruiseList() {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        o.writeBytes(le(12).putInt(0).put(cruiseHead, 0, 2).putShort((short) tracks.size()).put(cruiseHead, 4, 4).array());
        for (byte[] t : tracks.values()) o.writeBytes(t);
        return o.toByteArray();
    }

    /** OSD set: channel(4) count(4) items; each item is a 20-byte head (length at 16) + text, kept padded to 4 as the get lays it out. */
    private void storeOsd(byte[] p) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        int n = 0;
        for (int pos = 8, i = 0; i < intAt(p, 4) && pos + 20 <= p.length; i++, n++) {
            int len = Math.max(0, Math.min(intAt(p, pos + 16), p.length - pos - 20));
            o.writeBytes(Arrays.copyOfRange(p, pos, pos + 20 + len));
            o.writeBytes(new byte[(4 - len % 4) % 4]);
            pos += 20 + len + (4 - len % 4) % 4;
        }
        osdItems = o.toByteArray();
        osdCount = n;
    }

    /** 32769: channel(4) total(4) index(1) end(1) count(1) type(1), then 16-byte records: STimeDay, length s, event. */
    private byte[] recordList(byte[] p) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(timeDay(p, 0));
        int[][] recs = {{8, 600, 0}, {20, 300, 1}};
        ByteBuffer b = le(12 + 16 * recs.length).putInt(0).putInt(recs.length).put((byte) 0).put((byte) 1)
                .put((byte) recs.length).put((byte) 0);
        for (int[] r : recs) {
            c.set(Calendar.HOUR_OF_DAY, r[0]);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            b.put(stimeDay(c)).putInt(r[1]).put((byte) r[2]).put(new byte[3]);
        }
        return b.array();
    }

    /** One app connection (a PPCS session). */
    private class Session {
        final Socket socket;
        DataOutputStream out;
        final ByteArrayOutputStream commands = new ByteArrayOutputStream();
        ScheduledFuture<?> audio, playback, playbackAudio;
        /** Live streams by channel << 8 | camera index: multi-channel devices stream each camera on its own channel, shared-channel ones all on one. */
        final Map<Integer, ScheduledFuture<?>> videos = new HashMap<>();
        boolean authed;

        Session(Socket socket) {
            this.socket = socket;
        }

        void run() {
            sessions.add(this);
            try {
                socket.setTcpNoDelay(true);
                DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
                out = new DataOutputStream(socket.getOutputStream());
                while (true) {
                    int ch = in.readUnsignedByte();
                    byte[] data = new byte[in.readInt()];
                    in.readFully(data);
                    if (ch == HELLO) {
                        String id = new String(data, 1, data.length - 1, StandardCharsets.UTF_8);
                        boolean mine = id.equals(p2pId) || id.equals(deviceId);
                        log("session from " + socket.getRemoteSocketAddress() + " for " + id + " mode 0x" + Integer.toHexString(data[0] & 0xff) + (mine ? "" : " (not this device)"));
                        send(HELLO, ByteBuffer.allocate(4).putInt(mine ? 0 : -6).array());
                        if (!mine) break;
                    } else if (ch == 0) {
                        commands.writeBytes(data);
                        byte[] b = commands.toByteArray();
                        int used = frames(b);
                        commands.reset();
                        commands.write(b, used, b.length - used);
                    } else {
                        int codec = data.length < 16 ? 0 : (data[0] & 0xff) | (data[1] & 0xff) << 8;
                        if (codec == 78 || codec == 79) {
                            if (chatFrames.getAndIncrement() == 0) log("video chat arriving on channel " + ch + ", codec " + codec);
                        } else if (talkBytes.getAndAdd(data.length) == 0) log("talk audio arriving on channel " + ch);
                    }
                }
            } catch (IOException e) {
                // closed
            }
            close();
            log("session closed, talk bytes so far " + talkBytes.get());
        }

        /** Handles the complete IOCtrl frames (type(4) length(4) payload) in b; returns the bytes used. */
        int frames(byte[] b) throws IOException {
            int pos = 0;
            while (b.length - pos >= 8) {
                int type = intAt(b, pos), len = intAt(b, pos + 4);
                if (len < 0 || b.length - pos - 8 < len) break;
                byte[] payload = Arrays.copyOfRange(b, pos + 8, pos + 8 + len);
                pos += 8 + len;
                if (type == 0) frames(payload);
                else command(type, payload);
            }
            return pos;
        }

        void command(int type, byte[] p) throws IOException {
            if (type == 32770) {
                String pwd = new String(p, 0, Math.min(64, p.length), StandardCharsets.UTF_8).replaceAll("\u0000.*", "");
                authed = pwd.equals(password) || ((pwd.equals(SETUP_PASSWORD) || pwd.isEmpty()) && intAt(p, 64) == 1);
                log("password " + (authed ? "accepted" : "rejected"));
                reply(32771, ints(authed ? 0 : -1));
                return;
            }
            if (!authed) return;
            switch (type) {
                case 511: startVideo(intAt(p, 0), intAt(p, 4)); return;
                case 767: stopVideo(intAt(p, 0), intAt(p, 4)); return;
                case 768: startAudio(intAt(p, 0)); return;
                case 769: cancel(audio); audio = null; return;
                case 818: case 848: case 849:
                    log(type == 849 ? "talk stopped" : "talk started");
                    if (type == 818) reply(1, ints(818, 0));
                    return;
                default:
                    byte[] r = answer(this, type, p);
                    if (r != null) reply(type + 1, r);
            }
        }

        void reply(int type, byte[] payload) throws IOException {
            send(0, le(8 + payload.length).putInt(type).putInt(payload.length).put(payload).array());
        }

        synchronized void send(int ch, byte[] data) throws IOException {
            out.writeByte(ch);
            out.writeInt(data.length);
            out.write(data);
            out.flush();
        }

        /** 16-byte video header: codec, subType, frameType, 0, record flag, seq(3), size(4), timestamp(4). */
        byte[] videoFrame(int codec, int sub, int frameType, byte[] body, int ts, int n) {
            return le(16 + body.length).put((byte) codec).put((byte) sub).put((byte) frameType).put((byte) 0).put((byte) 0)
                    .put((byte) n).put((byte) (n >> 8)).put((byte) (n >> 16)).putInt(body.length).putInt(ts).put(body).array();
        }

        /** Key frames of camera sub every 100 ms and, each second, a time frame (codec 0, no body, ts = seconds). */
        ScheduledFuture<?> stream(int ch, int sub, long startSec) {
            long t0 = System.currentTimeMillis();
            long[] tick = {0};
            return every(100, () -> {
                int n = (int) tick[0]; // each stream numbers its own frames; time frames don't count
                if (tick[0] % 10 == 0) send(ch, videoFrame(0, sub, 0, new byte[0], (int) (startSec + tick[0] / 10), n));
                send(ch, videoFrame(CameraMedia.CODEC_H264, sub, 1, clip[(int) (tick[0]++ % 2)], (int) (System.currentTimeMillis() - t0), n));
            });
        }

        /** 320 bytes of A-law every 40 ms: codec(2) flags(1: 2 = 8 kHz, 16 bit, mono) 0(5) size(4) timestamp(4). */
        ScheduledFuture<?> tone(int ch) {
            long t0 = System.currentTimeMillis();
            long[] samples = {0};
            return every(40, () -> {
                byte[] body = CameraMedia.tone(samples[0], 320);
                samples[0] += 320;
                send(ch, le(16 + 320).putShort((short) CameraMedia.CODEC_G711A).put((byte) 2).put(new byte[5])
                        .putInt(320).putInt((int) (System.currentTimeMillis() - t0)).put(body).array());
            });
        }

        ScheduledFuture<?> every(long ms, IoTask task) {
            return timer.scheduleAtFixedRate(() -> {
                try {
                    task.run();
                } catch (IOException e) {
                    close();
                }
            }, 0, ms, TimeUnit.MILLISECONDS);
        }

        synchronized void callState(int state) throws IOException {
            for (int key : videos.keySet()) send(key >> 8, le(16).put(new byte[]{0, 0, 5, 0}).putInt(state).putInt(0).putInt(0).array());
        }

        synchronized void startVideo(int ch, int camera) {
            ch = ch > 0 && ch < 8 ? ch : 2;
            stopVideo(ch, camera);
            log("live video started on channel " + ch + (camera != 0 ? " for camera " + camera : ""));
            videos.put(ch << 8 | camera, stream(ch, camera, System.currentTimeMillis() / 1000));
        }

        synchronized void stopVideo(int ch, int camera) {
            ScheduledFuture<?> f = videos.remove((ch > 0 && ch < 8 ? ch : 2) << 8 | camera);
            if (f != null) log("live video stopped");
            cancel(f);
        }

        synchronized void startAudio(int ch) {
            cancel(audio);
            audio = tone(ch > 0 && ch < 8 ? ch : 1);
        }

        synchronized void startPlayback(long fromMs) {
            stopPlayback();
            log("playback from " + new Date(fromMs));
            playback = stream(3, 0, fromMs / 1000);
            playbackAudio = tone(4);
        }

        synchronized void stopPlayback() {
            cancel(playback);
            cancel(playbackAudio);
            playback = playbackAudio = null;
        }

        void cancel(ScheduledFuture<?> f) {
            if (f != null) f.cancel(false);
        }

        void close() {
            synchronized (this) {
                for (ScheduledFuture<?> f : videos.values()) cancel(f);
                cancel(audio);
                stopPlayback();
            }
            sessions.remove(this);
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private interface IoTask {
        void run() throws IOException;
    }

    /**
     * One 5-second object of the device's cloud recording, as it uploads it: the stream's frames
     * (16-byte headers as live, key frames of each camera every 100 ms, A-law every 40 ms, timestamps in ms), DES
     * encrypted (ECB, no padding) with the device's video key (des_key); a trailing partial block stays plain.
     */
    public static byte[] cloudObject(String desKey, int cameras) throws java.security.GeneralSecurityException {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        for (int t = 0; t < 5000; t += 20) {
            for (int cam = 0; t % 100 == 0 && cam < cameras; cam++) {
                byte[] v = CameraMedia.h264KeyFrame(t / 100 % 2);
                o.writeBytes(le(16 + v.length).put((byte) CameraMedia.CODEC_H264).put((byte) cam).put((byte) 1).put(new byte[5]).putInt(v.length).putInt(t).put(v).array());
            }
            if (t % 40 == 0) {
                o.writeBytes(le(16 + 320).putShort((short) CameraMedia.CODEC_G711A).put((byte) 2).put(new byte[5]).putInt(320).putInt(t)
                        .put(CameraMedia.tone(t * 8L, 320)).array());
            }
        }
        byte[] data = o.toByteArray();
        javax.crypto.Cipher c = javax.crypto.Cipher.getInstance("DES/ECB/NoPadding");
        c.init(javax.crypto.Cipher.ENCRYPT_MODE, new javax.crypto.spec.SecretKeySpec(Arrays.copyOf(desKey.getBytes(StandardCharsets.UTF_8), 8), "DES"));
        c.doFinal(data, 0, data.length / 8 * 8, data, 0);
        return data;
    }

    /**
     * Runs a camera: args deviceId [password [ppcsPort [backendUrl [udpPort [httpPort [wsPort]]]]]];
     * defaults admin, 32108, none, 7997, 20202, none (wsPort: the LAN WebRTC signalling, 3576).
     */
    public static void main(String[] args) throws Exception {
        CameraDevice d = new CameraDevice(args[0], args.length > 1 ? args[1] : "admin");
        if (args.length > 3 && !args[3].isEmpty()) d.backendUrl = args[3];
        d.start(args.length > 2 ? Integer.parseInt(args[2]) : 32108);
        d.lan.start(args.length > 4 ? Integer.parseInt(args[4]) : CameraLan.UDP_PORT, args.length > 5 ? Integer.parseInt(args[5]) : CameraLan.HTTP_PORT);
        if (args.length > 6) d.rtc.start(Integer.parseInt(args[6]));
        Thread.currentThread().join();
    }
}
