// Stands in for the backend's storage (the service that signs users in and commands their devices):
// accounts, tokens, verification codes, devices and everything kept per device, and stored objects,
// all in memory. BackendServer answers the app's requests from it; the runner and tests seed it.
package com.brirolin.stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

/** In-memory state of the stand-in backend. Every method locks the instance. */
public class BackendState {
    /** Base URL of the server, e.g. http://127.0.0.1:PORT (set by BackendServer.start). */
    volatile String base = "";
    final Map<String, JsonObject> users = new LinkedHashMap<>();     // username -> account
    final Map<String, String> tokens = new LinkedHashMap<>();        // access token -> username
    final Map<String, String> codes = new LinkedHashMap<>();         // scene|username -> code
    final Map<String, JsonObject> devices = new LinkedHashMap<>();   // device id -> device
    final Map<String, JsonObject> preBinds = new LinkedHashMap<>();  // pre-bind token -> request
    final Map<String, JsonObject> shareCodes = new LinkedHashMap<>();
    final Map<String, JsonObject> orders = new LinkedHashMap<>();    // merchant number -> order
    final Map<String, byte[]> objects = new LinkedHashMap<>();       // path without leading '/'
    /** Call states the app reported, "deviceId state" in arrival order. */
    public final List<String> callStates = new CopyOnWriteArrayList<>();
    private volatile String lastCode = "";
    private int seq = 1000;

    synchronized int next() {
        return ++seq;
    }

    /** The last verification code handed out (the runner types it in). */
    public String lastCode() {
        return lastCode;
    }

    synchronized String newCode(String scene, String username) {
        String code = String.format("%06d", (int) (Math.random() * 1000000));
        codes.put(scene + "|" + username, code);
        lastCode = code;
        System.out.println("[backend] verification code for " + username + " (" + scene + "): " + code);
        return code;
    }

    /** Creates the account if it is new and returns a fresh access token for it, as a login would. */
    public synchronized String signIn(String username, String pwd) {
        JsonObject u = users.get(username);
        if (u == null) {
            u = new JsonObject();
            u.addProperty("user_id", next());
            u.addProperty("username", username);
            u.addProperty("pwd", pwd);
            u.addProperty("nickname", username);
            users.put(username, u);
        }
        String t = "tk" + java.util.UUID.randomUUID().toString().replace("-", "");
        tokens.put(t, username);
        return t;
    }

    /**
     * Registers a device the backend knows (a camera stand-in), not yet bound. The returned object
     * is live: set fields on it (device_name, attrs, is_online, iccid, tz "label,ZoneId",
     * current_version, target_version, p2p_platform, relay, ice_servers, tgwebrtc2, ...).
     */
    public synchronized JsonObject addDevice(String deviceId, String p2pId, String password) {
        JsonObject d = devices.get(deviceId);
        if (d != null) return d;
        d = new JsonObject();
        d.addProperty("num", next());
        d.addProperty("device_id", deviceId);
        d.addProperty("device_name", deviceId);
        d.addProperty("p2p_id", p2pId);
        d.addProperty("password", password);
        d.addProperty("p2p_type", "ppcs");
        d.addProperty("p2p_platform", "");
        d.addProperty("relay", "");
        d.addProperty("p2p_state_server", "");
        d.addProperty("tgwebrtc2", "");
        d.add("ice_servers", new JsonArray());
        d.addProperty("attrs", "{\"protocol\":\"ppcs\",\"network\":\"wifi\",\"category\":\"camera\"}");
        d.addProperty("abilities", "");
        d.addProperty("product_name", "Camera");
        d.addProperty("product_key", "camera");
        d.addProperty("connect_way", "p2p");
        d.addProperty("is_online", true);
        d.addProperty("owner", 0);
        d.addProperty("iccid", "");
        d.addProperty("tz", "GMT+00:00,UTC");
        d.addProperty("des_key", "12345678");
        d.addProperty("model_id", "model");
        d.addProperty("current_version", "1.0.0");
        d.addProperty("target_version", "");
        d.addProperty("upgrade_status", 0);
        d.addProperty("up_at", System.currentTimeMillis() / 1000);
        for (String k : new String[]{"events", "videos", "shares", "services", "custom"}) d.add(k, new JsonArray());
        devices.put(deviceId, d);
        return d;
    }

    /**
     * What the device does after it got the pre-bind token (AP, QR or Bluetooth set-up): it shows
     * up with that token, and is bound to the account that asked for it. A null token takes the
     * latest pending one. A token this server did not issue (one the app made itself) is kept
     * with the device's report: device/matching answers it and binds an unowned device to the
     * caller (as device/bind does). An unknown device is added with p2p id = device id, password "admin".
     */
    public synchronized boolean claimPreBind(String token, String deviceId) {
        JsonObject pb = null;
        if (token != null) pb = preBinds.computeIfAbsent(token, t -> { JsonObject o = new JsonObject(); o.addProperty("token", t); return o; });
        else for (JsonObject o : preBinds.values()) if (!o.has("device_id")) pb = o;
        if (pb == null || pb.has("device_id")) return false;
        JsonObject d = addDevice(deviceId, deviceId, "admin");
        if (pb.has("user_id")) {
            d.addProperty("owner", pb.get("user_id").getAsInt());
            d.add("shares", new JsonArray());
        }
        pb.addProperty("device_id", deviceId);
        System.out.println("[backend] device " + deviceId + " bound by pre-bind token " + pb.get("token").getAsString());
        return true;
    }

    /** Binds a known device to a registered account, as a finished binding would; false if either is unknown. */
    public synchronized boolean bindTo(String username, String deviceId) {
        JsonObject u = users.get(username), d = devices.get(deviceId);
        if (u == null || d == null) return false;
        d.add("owner", u.get("user_id"));
        return true;
    }

    /** Adds a cloud event (message); picture, if given, is stored and served as its image. Returns the message id. */
    public synchronized String addEvent(String deviceId, String tag, long timeSec, byte[] picture) {
        JsonObject d = devices.get(deviceId);
        String id = deviceId + ":" + next();
        JsonObject m = new JsonObject();
        m.addProperty("id", id);
        m.addProperty("ossid", deviceId);
        m.addProperty("time", timeSec);
        m.addProperty("end_time", timeSec + 10);
        String image = "";
        if (picture != null) {
            String key = "oss/events/" + id.replace(':', '_') + ".jpg";
            objects.put(key, picture);
            image = base + "/" + key;
        }
        m.addProperty("image", image);
        m.addProperty("thumbnail", image);
        m.addProperty("can_play", hasVideoAt(d, timeSec));
        JsonObject t = new JsonObject();
        t.addProperty("icon", "");
        t.addProperty("msg", tag);
        t.addProperty("name", tag);
        t.addProperty("tag", tag);
        t.add("extra", new JsonObject());
        m.add("tag", t);
        d.getAsJsonArray("events").add(m);
        return id;
    }

    private static boolean hasVideoAt(JsonObject d, long sec) {
        for (JsonElement e : d.getAsJsonArray("videos")) {
            JsonObject v = e.getAsJsonObject();
            if (v.get("start_time").getAsLong() <= sec && sec <= v.get("end_time").getAsLong()) return true;
        }
        return false;
    }

    /**
     * Adds a cloud recording [startSec, endSec] to the index and, if data is given, stores it as every
     * 5-second object the player fetches: oss/DEVICE/yyyy/MM/dd/HH/mm-ss.data in the device's zone.
     */
    public synchronized void addCloudVideo(String deviceId, long startSec, long endSec, byte[] data) {
        JsonObject d = devices.get(deviceId);
        JsonObject v = new JsonObject();
        v.addProperty("recording_mode", "INCIDENT");
        v.addProperty("start_time", startSec);
        v.addProperty("end_time", endSec);
        v.addProperty("ossid", deviceId);
        v.addProperty("thumbnail", "");
        d.getAsJsonArray("videos").add(v);
        if (data == null) return;
        SimpleDateFormat f = format("yyyy/MM/dd/HH/mm-ss", d);
        for (long t = startSec - startSec % 5; t <= endSec; t += 5) {
            objects.put("oss/" + deviceId + "/" + f.format(new Date(t * 1000)) + ".data", data);
        }
    }

    /** Adds a custom-data record (data text, time in ms) kept for the device. */
    public synchronized void addCustomData(String deviceId, String scene, String data, long timeMs) {
        JsonObject c = new JsonObject();
        c.addProperty("scene", scene);
        c.addProperty("data", data);
        c.addProperty("time", timeMs);
        devices.get(deviceId).getAsJsonArray("custom").add(c);
    }

    /** Stores an object served at base + "/" + key. */
    public synchronized void putObject(String key, byte[] data) {
        objects.put(key, data);
    }

    /** An object stored by the app (uploaded logs) or by putObject; null if none. */
    public synchronized byte[] getObject(String key) {
        return objects.get(key);
    }

    public synchronized JsonObject device(String deviceId) {
        return devices.get(deviceId);
    }

    static SimpleDateFormat format(String pattern, JsonObject device) {
        SimpleDateFormat f = new SimpleDateFormat(pattern);
        String[] tz = device.get("tz").getAsString().split(",");
        f.setTimeZone(TimeZone.getTimeZone(tz.length == 2 ? tz[1] : "UTC"));
        return f;
    }
}
