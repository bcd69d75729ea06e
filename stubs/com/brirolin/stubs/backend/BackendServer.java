// Stands in for the backend server (the service that signs users in and commands their devices):
// a plain HTTP/1.1 server on a free local port that answers every request the app makes (the hub
// /service, the Retrofit calls, the Http API paths) from BackendState, in the envelope the app
// parses ({"ok":1,"code":200,"msg":"","data":...}), serves stored objects, and serves the
// persistent-connection websocket (socket.io-style text frames). Verification codes are printed.
package com.brirolin.stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class BackendServer {
    /** Prints every request when true. */
    public static boolean verbose = false;

    public final BackendState state = new BackendState();
    /** False while the phone is on a network with no way here (a camera's hotspot): requests are dropped unanswered. */
    public volatile boolean reachable = true;
    private final List<OutputStream> sockets = new CopyOnWriteArrayList<>();
    private ServerSocket server;

    /** Starts on a free local port; returns the base URL http://127.0.0.1:PORT. */
    public String start() throws IOException {
        return start(0);
    }

    public String start(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        state.base = "http://127.0.0.1:" + server.getLocalPort();
        Thread t = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket s = server.accept();
                    Thread c = new Thread(() -> serve(s), "backend-conn");
                    c.setDaemon(true);
                    c.start();
                } catch (IOException ignored) {
                }
            }
        }, "backend-accept");
        t.setDaemon(true);
        t.start();
        return state.base;
    }

    public int port() {
        return server.getLocalPort();
    }

    public String baseUrl() {
        return state.base;
    }

    public void stop() throws IOException {
        server.close();
    }

    /** The last verification code handed out. */
    public String lastCode() {
        return state.lastCode();
    }

    /** Sends 42["name",param] to every connected app. */
    public void sendEvent(String name, JsonObject param) {
        JsonArray a = new JsonArray();
        a.add(name);
        a.add(param);
        for (OutputStream o : sockets) wsSend(o, "42" + a);
    }

    /** A doorbell ring from the device, over the persistent connection. */
    public void ring(String deviceId) {
        JsonObject p = new JsonObject();
        p.addProperty("uuid", deviceId);
        p.addProperty("image_path", "");
        p.addProperty("time", System.currentTimeMillis() / 1000);
        sendEvent("doorbell", p);
    }

    /** java com.brirolin.stubs.backend.BackendServer [port [deviceId:p2pId:password ...]] */
    public static void main(String[] args) throws Exception {
        BackendServer b = new BackendServer();
        System.out.println("[backend] listening on " + b.start(args.length > 0 ? Integer.parseInt(args[0]) : 0));
        for (int i = 1; i < args.length; i++) {
            String[] d = args[i].split(":");
            b.state.addDevice(d[0], d[1], d[2]);
        }
        Thread.currentThread().join();
    }

    // ------------------------------------------------------------------------------------ HTTP

    private void serve(Socket s) {
        try (s) {
            s.setSoTimeout(120000);
            InputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            String line;
            while ((line = readLine(in)) != null && !line.isEmpty()) {
                if (!reachable) { // dropped unanswered
                    if (verbose) System.out.println("[backend] out of the phone's reach: " + line);
                    return;
                }
                String[] rl = line.split(" ");
                Map<String, String> h = new HashMap<>();
                for (String l; (l = readLine(in)) != null && !l.isEmpty(); ) {
                    int i = l.indexOf(':');
                    if (i > 0) h.put(l.substring(0, i).trim().toLowerCase(), l.substring(i + 1).trim());
                }
                if ("websocket".equalsIgnoreCase(h.get("upgrade"))) {
                    s.setSoTimeout(0);
                    webSocket(in, out, h);
                    return;
                }
                if ("100-continue".equalsIgnoreCase(h.get("expect"))) out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                byte[] body = readBody(in, h);
                Object[] r = handle(rl[0], rl[1], h, body);
                byte[] data = (byte[]) r[2];
                // The reason phrase is OK for every status but 401, so a missing storage object
                // goes out as "404 OK" where HTTP servers send Not Found. The ETag is the hex of
                // Arrays.hashCode over the body, not the content MD5 that OSS gives for a simple
                // upload, so a client comparing it with its own MD5 finds a mismatch.
                out.write(("HTTP/1.1 " + r[0] + (r[0].equals(401) ? " Unauthorized" : " OK") + "\r\nContent-Type: " + r[1]
                        + "\r\nContent-Length: " + data.length + "\r\nETag: \"" + Integer.toHexString(java.util.Arrays.hashCode(data))
                        + "\"\r\nx-oss-request-id: " + state.next() + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                if (!rl[0].equals("HEAD")) out.write(data);
                out.flush();
                if ("close".equalsIgnoreCase(h.get("connection"))) return;
            }
        } catch (Exception e) {
            if (verbose) System.out.println("[backend] connection: " + e);
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') if (c != '\r') b.write(c);
        return c == -1 && b.size() == 0 ? null : b.toString(StandardCharsets.UTF_8);
    }

    private static byte[] readBody(InputStream in, Map<String, String> h) throws IOException {
        if ("chunked".equalsIgnoreCase(h.get("transfer-encoding"))) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            for (int n; (n = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0; readLine(in)) b.write(in.readNBytes(n));
            while (!readLine(in).isEmpty()) ;
            return b.toByteArray();
        }
        return in.readNBytes(Integer.parseInt(h.getOrDefault("content-length", "0")));
    }

    /** Returns {status, content type, body}. */
    private Object[] handle(String method, String target, Map<String, String> h, byte[] body) {
        int q = target.indexOf('?');
        String path = decode((q < 0 ? target : target.substring(0, q)).replace("+", "%2B")).replaceAll("^/+|/+$", "");
        if (verbose) System.out.println("[backend] " + method + " " + target);
        synchronized (state) {
            // Any PUT stores its body under the decoded path with no signature, token or bucket
            // check, where OSS rejects a write without a valid signature; the fixed "local"
            // credentials that the storage-token routes hand out are therefore never checked.
            if (method.equals("PUT")) {
                state.objects.put(path, body);
                return new Object[]{200, "text/plain", new byte[0]};
            }
            byte[] obj = state.objects.get(path);
            // A stored object is always sent whole with 200, whatever Range header comes with it,
            // where OSS answers a range request with 206 and only the bytes asked for; GET and
            // HEAD of a stored path also need no token.
            if (obj != null && (method.equals("GET") || method.equals("HEAD"))) {
                return new Object[]{200, path.endsWith(".jpg") ? "image/jpeg" : "application/octet-stream", obj};
            }
            // A missing object in the object storage is a plain 404, as a bucket answers.
            if (obj == null && path.startsWith("oss/") && method.equals("GET")) return new Object[]{404, "text/plain", new byte[0]};
            JsonObject p = new JsonObject();
            if (q >= 0) parseForm(p, target.substring(q + 1));
            String text = new String(body, StandardCharsets.UTF_8).trim();
            try {
                if (text.startsWith("{")) {
                    for (Map.Entry<String, JsonElement> e : JsonParser.parseString(text).getAsJsonObject().entrySet()) p.add(e.getKey(), e.getValue());
                } else if (!text.isEmpty()) parseForm(p, text);
            } catch (RuntimeException e) {
                System.out.println("[backend] unreadable body on " + method + " /" + path + ": " + e);
            }
            String token = h.getOrDefault("authorization", "").replaceFirst("^Bearer ", "");
            if (token.isEmpty()) token = s(p, "token");
            JsonObject env = new JsonObject();
            int status = 200;
            try {
                JsonElement data = route(method, path, p, token);
                env.addProperty("ok", 1);
                env.addProperty("code", 200);
                env.addProperty("msg", "");
                env.add("data", data == null ? JsonNull.INSTANCE : data);
            } catch (Fail f) {
                if (f.code == 401) status = 401;
                env.addProperty("ok", 0);
                env.addProperty("code", f.code);
                env.addProperty("msg", f.getMessage());
                if (f.code == 404) System.out.println("[backend] unknown request " + method + " /" + path + " " + p);
            } catch (RuntimeException e) {
                env.addProperty("ok", 0);
                env.addProperty("code", 500);
                env.addProperty("msg", "bad request: " + e);
                System.out.println("[backend] failed " + method + " /" + path + " " + p + ": " + e);
            }
            env.addProperty("requestid", "req-" + state.next());
            return new Object[]{status, "application/json; charset=utf-8", env.toString().getBytes(StandardCharsets.UTF_8)};
        }
    }

    private static void parseForm(JsonObject p, String form) {
        for (String kv : form.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            String k = decode(i < 0 ? kv : kv.substring(0, i)), v = i < 0 ? "" : decode(kv.substring(i + 1));
            JsonElement old = p.get(k);
            if (old == null) p.addProperty(k, v);
            else {
                JsonArray a = old.isJsonArray() ? old.getAsJsonArray() : new JsonArray();
                if (!old.isJsonArray()) a.add(old);
                a.add(v);
                p.add(k, a);
            }
        }
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    // ------------------------------------------------------------------------------------ params

    private static String s(JsonObject p, String k) {
        JsonElement e = p.get(k);
        if (e == null || e.isJsonNull()) return "";
        if (e.isJsonArray()) return String.join(",", list(p, k));
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static long n(JsonObject p, String k, long def) {
        try {
            return Long.parseLong(s(p, k).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static List<String> list(JsonObject p, String k) {
        List<String> r = new ArrayList<>();
        JsonElement e = p.get(k);
        if (e == null || e.isJsonNull()) return r;
        if (e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) r.add(x.getAsString());
        } else {
            for (String x : e.getAsString().split(",")) if (!x.isEmpty()) r.add(x);
        }
        return r;
    }

    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v instanceof JsonElement ? (JsonElement) v : v instanceof Number ? new JsonPrimitive((Number) v)
                    : v instanceof Boolean ? new JsonPrimitive((Boolean) v) : v == null ? JsonNull.INSTANCE : new JsonPrimitive(v.toString()));
        }
        return o;
    }

    private static String str(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    // ------------------------------------------------------------------------------------ routes

    private JsonElement route(String m, String path, JsonObject p, String token) {
        BackendState st = state;
        String base = st.base;
        String username = s(p, "username");
        switch (path) {
            case "service":
                return obj("api", base, "reg", base, "static", base, "open_api", base, "region", "local", "stat", base);
            case "v2/msg/send-code": {
                String scene = s(p, "scene");
                boolean exists = st.users.containsKey(username);
                if (username.isEmpty()) throw new Fail(10010, "username required");
                if (scene.equals("REGISTER") && exists) throw new Fail(10003, "account already exists");
                if (!scene.equals("REGISTER") && !exists) throw new Fail(10004, "account not found");
                // A resend while a code is pending asks for the robot check first.
                if (st.codes.containsKey(scene + "|" + username) && s(p, "robot_check").isEmpty()) {
                    return obj("code", "", "expires_in", 300, "robot_check", true, "account_exist", exists);
                }
                st.newCode(scene, username);
                return obj("code", "", "expires_in", 300, "robot_check", false, "account_exist", exists);
            }
            case "v2/msg/verify-code":
                checkCode(s(p, "scene"), username, s(p, "code"), false);
                return null;
            case "v2/user/signup": {
                if (st.users.containsKey(username)) throw new Fail(10003, "account already exists");
                checkCode("REGISTER", username, s(p, "code"), true);
                st.users.put(username, obj("user_id", st.next(), "username", username, "pwd", s(p, "pwd"), "nickname", username,
                        "area_code", s(p, "area_code")));
                return null;
            }
            case "v2/user/login": {
                JsonObject u = st.users.get(username);
                if (u == null || !str(u, "pwd").equals(s(p, "pwd"))) throw new Fail(10001, "wrong account or password");
                return login(u);
            }
            case "v2/user/login/code": {
                JsonObject u = account(username);
                checkCode("LOGIN", username, s(p, "code"), true);
                return login(u);
            }
            case "v2/user/pwd/reset": {
                JsonObject u = account(username);
                checkCode("FORGET", username, s(p, "code"), true);
                u.addProperty("pwd", s(p, "pwd"));
                return null;
            }
            // The provider's token or code becomes the account key as it stands, so google with
            // id_token abc gives google:abc, and it is never sent to the provider, where a real
            // sign-in checks it with that provider; an unknown key creates a new account on the
            // spot.
            case "v2/user/login/wechat", "v2/user/login/google", "v2/user/login/facebook", "v2/user/login/line", "v2/user/signup/phone/quick": {
                String id = path.endsWith("quick") ? "phone:" + s(p, "phone_token")
                        : path.substring(path.lastIndexOf('/') + 1) + ":" + (p.has("id_token") ? s(p, "id_token") : s(p, "code"));
                if (id.endsWith(":")) throw new Fail(10001, "invalid token");
                JsonObject u = st.users.get(id);
                if (u == null) st.users.put(id, u = obj("user_id", st.next(), "username", id, "pwd", s(p, "pwd"), "nickname", id));
                return login(u);
            }
            case "v2/user/pwd/reset/phone/quick":
                account("phone:" + s(p, "phone_token")).addProperty("pwd", s(p, "pwd"));
                return null;
            case "v2/user/send-code/phone/quick":
                return obj("code", "", "expires_in", 300, "phone", s(p, "phone_token"), "account_exist", st.users.containsKey("phone:" + s(p, "phone_token")));
            case "open/exception_report", "exception/app/user/action", "v2/stats/report/streaming-record":
                return null;
            case "v2/stats/report/call-state":
                st.callStates.add(s(p, "device_id") + " " + s(p, "state"));
                return null;
            case "v2/ai-recognition/url":
                return obj("items", new JsonArray(), "total", 0);
            case "stub/pre-bind":
                if (!st.claimPreBind(p.has("token") ? s(p, "token") : null, s(p, "device_id"))) throw new Fail(10404, "no pending pre-bind");
                return null;
            case "stub/device": {
                JsonObject d = st.addDevice(s(p, "device_id"), s(p, "p2p_id"), s(p, "password"));
                if (p.has("name")) d.addProperty("device_name", s(p, "name"));
                return null;
            }
            default:
        }

        // ---- everything below needs a token the stand-in issued
        String name = st.tokens.get(token);
        JsonObject user = name == null ? null : st.users.get(name);
        if (user == null) throw new Fail(401, "Unauthorized");
        int uid = user.get("user_id").getAsInt();
        String arg;
        switch (m + " " + path) {
            case "GET v2/user":
                return obj("user_id", uid, "nickname", str(user, "nickname"));
            case "PATCH v2/user/nickname":
                user.addProperty("nickname", s(p, "nickname"));
                return null;
            case "GET v2/user/logout":
                st.tokens.remove(token);
                return null;
            case "DELETE v2/user":
                st.users.remove(name);
                st.tokens.values().removeIf(name::equals);
                for (JsonObject d : st.devices.values()) if (owner(d) == uid) unbind(d);
                return null;
            case "PATCH v2/user/pwd":
                if (!str(user, "pwd").equals(s(p, "old_pwd"))) throw new Fail(10001, "wrong password");
                user.addProperty("pwd", s(p, "new_pwd"));
                return null;
            case "POST v2/push/id":
                user.addProperty("push_id", s(p, "id"));
                user.addProperty("push_channel", s(p, "channel"));
                return null;
            case "GET v2/stats/report/config":
                return obj("enable", false, "server_url", "", "key", "", "kid", "");
            case "GET v2/config/detail":
                return obj("create_at", now(), "update_at", now(), "download_device_video_permitted", 1, "app_id", "");
            case "POST v2/schedule/ai-server-by-app":
                return obj("items", arr(base), "total", 1, "access_token", token, "expires_in", 3600);
            case "POST v2/device/list": {
                String id = s(p, "device_id").isEmpty() ? s(p, "uuid") : s(p, "device_id");
                long limit = n(p, "limit", 10), offset = n(p, "offset", 0);
                JsonArray items = new JsonArray();
                int total = 0;
                for (JsonObject d : st.devices.values()) {
                    if (role(d, uid) == 0 || !id.isEmpty() && !id.equals(str(d, "device_id")) || !str(d, "device_name").contains(s(p, "name"))) continue;
                    if (total++ >= offset && items.size() < limit) items.add(basic(d, uid));
                }
                return obj("items", items, "total", total);
            }
            case "POST v2/device/connection", "GET v2/device/connection":
                return batch(p, uid, d -> obj("device_id", str(d, "device_id"), "password", str(d, "password"), "p2p_type", str(d, "p2p_type"),
                        "p2p_id", str(d, "p2p_id"), "p2p_platform", str(d, "p2p_platform"), "relay", str(d, "relay"),
                        "ice_servers", d.get("ice_servers"), "p2p_state_server", str(d, "p2p_state_server"), "tgwebrtc2", str(d, "tgwebrtc2")));
            case "POST v2/device/tz":
                return batch(p, uid, d -> obj("tz", str(d, "tz"), "time", BackendState.format("yyyy-MM-dd HH:mm:ss", d).format(new Date())));
            case "PATCH v2/device/tz": {
                JsonObject d = device(s(p, "device_id"), uid, true);
                d.addProperty("tz", s(p, "zone").contains(",") ? s(p, "zone") : "GMT," + s(p, "zone"));
                return null;
            }
            case "POST v2/device/thumbnail":
                return batch(p, uid, d -> {
                    JsonObject last = latest(d);
                    return obj("image_path", last == null ? "" : str(last, "image"), "event_time", last == null ? 0 : last.get("time").getAsLong());
                });
            case "POST v2/device/online":
                return batch(p, uid, d -> obj("is_online", d.get("is_online").getAsBoolean(), "up_at", d.get("up_at"), "down_at", 0,
                        "live_time", now() - d.get("up_at").getAsLong(), "dormant_status", obj("is_alive", true, "last_heartbeat_data", "",
                                "last_heartbeat_time", now(), "sleep_login_time", 0, "last_offline_time", 0)));
            case "POST v2/device/iccid":
                return batch(p, uid, d -> obj("iccid", str(d, "iccid")));
            case "POST v2/stats/battery":
                return batch(p, uid, d -> obj("qoe", 100, "is_qoe_low", false, "is_charging", true));
            case "POST v2/device/upgrade":
                return batch(p, uid, d -> obj("current_version", obj("model_id", str(d, "model_id"), "version", str(d, "current_version"), "sdkver", 21450),
                        "target_version", obj("version", str(d, "target_version"), "content", "Firmware " + str(d, "target_version"))));
            case "PATCH v2/device/name": {
                JsonObject d = device(s(p, "device_id"), uid, true);
                d.addProperty("device_name", s(p, "name"));
                return null;
            }
            case "POST v2/device/pre-bind": {
                String t = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
                st.preBinds.put(t, obj("token", t, "user_id", uid, "tz", s(p, "tz")));
                return obj("token", t, "expires_in", 600);
            }
            case "POST v2/cloud/filter":
                return categories();
            case "POST v2/cloud/event": {
                List<JsonObject> r = new ArrayList<>();
                for (String id : list(p, "device_id")) r.addAll(events(device(id, uid, false), s(p, "date"), s(p, "date"), list(p, "tag")));
                return page(r, p);
            }
            case "POST v2/cloud/event/delete-by-range":
                for (String id : list(p, "device_id")) {
                    long a = n(p, "start_time", 0), b = n(p, "end_time", Long.MAX_VALUE);
                    remove(device(id, uid, false).getAsJsonArray("events"), e -> e.get("time").getAsLong() >= a && e.get("time").getAsLong() <= b);
                }
                return null;
            case "POST v2/cloud/event/delete-by-id": {
                List<String> ids = list(p, "id");
                for (JsonObject d : st.devices.values()) if (role(d, uid) != 0) remove(d.getAsJsonArray("events"), e -> ids.contains(str(e, "id")));
                return null;
            }
            case "GET v2/device-service/plans":
                return plans();
            case "GET v2/device-service/services": {
                JsonObject d = device(s(p, "device_id"), uid, false);
                JsonArray r = new JsonArray();
                long status = n(p, "status", 0);
                for (JsonElement e : services(d)) if (status <= 0 || e.getAsJsonObject().get("status").getAsLong() == status) r.add(e);
                return obj("items", r, "total", r.size());
            }
            case "POST v2/device-service/order": {
                JsonObject d = device(s(p, "device_id"), uid, false);
                JsonObject plan = null;
                for (JsonElement e : plans().getAsJsonArray("items")) if (str(e.getAsJsonObject(), "service_id").equals(s(p, "service_id"))) plan = e.getAsJsonObject();
                if (plan == null) throw new Fail(10404, "service not found");
                String mn = "M" + st.next();
                JsonObject o = obj("merchant_number", mn, "payment_method", "", "status", 0, "create_at", now(), "device_id", str(d, "device_id"),
                        "iccid", s(p, "iccid"), "user_id", uid, "amount", plan.get("price"), "fee_amount", 0, "currency_code", str(plan, "currency_code"));
                st.orders.put(mn, o);
                return o;
            }
            case "GET v2/device-service/orders": {
                List<JsonObject> r = new ArrayList<>();
                for (JsonObject o : st.orders.values())
                    if (o.get("user_id").getAsInt() == uid && (s(p, "device_id").isEmpty() || s(p, "device_id").equals(str(o, "device_id")))) r.add(o);
                return page(r, p);
            }
            // ---- Retrofit (TGCoreServiceApi) on TG_HOST
            case "GET device/token", "POST device/token": {
                JsonObject d = device(s(p, "device_id"), uid, false);
                return obj("from", "oracle", "endPoint", base + "/oss", "bucket", "cloud", "ossid", s(p, "ossid"), "region_id", "local",
                        "accessKeyId", "local", "accessKeySecret", "local", "securityToken", "local", "expiration", "", "expiration_int", now() + 3600,
                        "rootPath", str(d, "device_id"), "url", base + "/oss");
            }
            case "GET device/bind", "POST device/bind": {
                JsonObject b = st.devices.get(s(p, "uuid"));
                if (b != null && owner(b) != 0 && owner(b) != uid) throw new Fail(51934, "device is bound by another user");
                JsonObject d = bind(s(p, "uuid"), uid, s(p, "tz"), "", false);
                return obj("id", d.get("num"), "is_notice_free_combo", 0, "auth_status", 1, "iccid", str(d, "iccid"));
            }
            case "GET device/matching", "POST device/matching": {
                JsonObject pb = st.preBinds.get(s(p, "bind_token"));
                if (pb == null || !pb.has("device_id")) throw new Fail(10008, "device not matched yet");
                JsonObject d = st.devices.get(str(pb, "device_id"));
                if (owner(d) == 0) bind(str(d, "device_id"), uid, s(p, "tz"), "", false); // reported under a token the app made: the account that matches it
                return obj("id", d.get("num"), "uuid", str(d, "device_id"), "p2p_id", str(d, "p2p_id"), "p2p_type", str(d, "p2p_type"),
                        "password", str(d, "password"), "actived", "1", "is_online", 1, "device_type", str(d, "product_key"), "timezone", "+0",
                        "current_version", str(d, "current_version"), "firmware_id", "", "update_status", 0, "is_log", 0);
            }
            case "GET v2/device/type": {
                JsonObject d = st.devices.get(s(p, "uuid"));
                return d == null ? new JsonObject() : obj("device_type", str(d, "product_key"));
            }
            case "GET device/set_timezone", "POST device/set_timezone": {
                JsonObject d = ownedByNumber(s(p, "device_id"), uid);
                if (d != null && s(p, "tz").contains(",")) d.addProperty("tz", s(p, "tz"));
                return null;
            }
            case "GET app/device/namelist": {
                JsonArray r = new JsonArray();
                for (String n : new String[]{"客厅", "卧室", "门口", "办公室"}) r.add(n);
                return r;
            }
            case "POST device/alter": {
                JsonObject d = ownedByNumber(s(p, "device_id"), uid);
                if (d == null) throw new Fail(10404, "device not found");
                d.addProperty("device_name", s(p, "device_name"));
                return null;
            }
            case "POST app/user/oss/token-for-app-log":
                return obj("from", "aliyun", "endPoint", base, "AccessKeyId", "local", "AccessKeySecret", "local", "SecurityToken", "local",
                        "Expiration", "", "Expiration_int", now() + 3600, "bucket", "applog", "rootPath", "logs/" + uid, "region_id", "local");
            default:
        }

        // ---- paths that carry an argument
        if ((arg = after(path, "v2/device/connection/")) != null) {
            p.addProperty("device_id", arg);
            return route("POST", "v2/device/connection", p, token);
        }
        if ((arg = after(path, "v2/device/video-decryption-key/")) != null) {
            JsonObject d = device(arg, uid, false);
            return obj(arg, obj("key_type", "des", "key_value", str(d, "des_key")));
        }
        if ((arg = after(path, "v2/custom-data/device/")) != null) {
            JsonObject d = device(arg, uid, false);
            long a = n(p, "start_time_milli", 0), b = n(p, "end_time_milli", Long.MAX_VALUE);
            List<JsonObject> r = new ArrayList<>();
            for (JsonElement e : d.getAsJsonArray("custom")) {
                JsonObject c = e.getAsJsonObject();
                long t = c.get("time").getAsLong();
                if (t >= a && t <= b && (s(p, "scene").isEmpty() || s(p, "scene").equals(str(c, "scene")))) r.add(obj("data", str(c, "data"), "time", t));
            }
            p.addProperty("offset", n(p, "next_marker", 0));
            return page(r, p);
        }
        if ((arg = after(path, "v2/device/binding/")) != null && m.equals("DELETE")) {
            unbind(device(arg, uid, true));
            return null;
        }
        if ((arg = after(path, "v2/device/upgrade/")) != null) {
            JsonObject d = device(arg, uid, m.equals("POST"));
            if (m.equals("POST")) {
                if (!s(p, "version").equals(str(d, "target_version"))) throw new Fail(10009, "version not available");
                d.addProperty("current_version", s(p, "version"));
                d.addProperty("target_version", "");
                d.addProperty("upgrade_status", 2);
                d.addProperty("upgrade_time", now());
                return null;
            }
            int status = d.get("upgrade_status").getAsInt();
            return obj(arg, obj("status", status, "description", status == 2 ? "upgraded" : "idle", "version", str(d, "current_version"),
                    "upgrade_time", d.has("upgrade_time") ? d.get("upgrade_time").getAsLong() : 0));
        }
        if ((arg = after(path, "v2/device/pre-bind/status/")) != null) {
            JsonObject pb = st.preBinds.get(arg);
            if (pb == null || !pb.has("user_id") || pb.get("user_id").getAsInt() != uid) throw new Fail(10404, "unknown pre-bind token");
            if (!pb.has("device_id")) throw new Fail(10008, "device not bound yet");
            return obj("device_id", str(pb, "device_id"));
        }
        if ((arg = after(path, "v2/device/bind/")) != null) {
            bind(arg, uid, s(p, "tz"), s(p, "name"), p.has("must_be_online") && p.get("must_be_online").getAsBoolean());
            return null;
        }
        if ((arg = after(path, "v2/cloud/switcher/")) != null) {
            JsonObject d = device(arg, uid, false);
            JsonObject sw = d.has("switcher") ? d.getAsJsonObject("switcher") : obj("global_status", true, "interval", 0,
                    "undisturbed", obj("start", "22:00", "end", "07:00", "status", false), "item", itemSwitches(null));
            if (m.equals("GET")) return sw;
            if (p.has("global_status")) sw.add("global_status", p.get("global_status"));
            if (p.has("interval")) sw.add("interval", p.get("interval"));
            if (p.has("undisturbed")) sw.add("undisturbed", p.get("undisturbed"));
            if (p.has("tag")) sw.add("item", itemSwitches(list(p, "tag")));
            d.add("switcher", sw);
            return null;
        }
        if ((arg = after(path, "v2/cloud/events/")) != null) {
            String[] a = arg.split("/");
            List<String> tags = list(p, "tags");
            List<JsonObject> r = events(device(a[0], uid, false), a[1], a.length > 2 ? a[2] : a[1], tags);
            if (a.length == 2) p.remove("limit");
            return page(r, p);
        }
        if ((arg = after(path, "v2/cloud/event/")) != null) {
            for (JsonObject d : st.devices.values())
                if (role(d, uid) != 0) for (JsonElement e : d.getAsJsonArray("events")) if (str(e.getAsJsonObject(), "id").equals(arg)) return e;
            throw new Fail(10404, "message not found");
        }
        if ((arg = after(path, "v2/cloud/videos/")) != null || (arg = after(path, "v2/cloud/video/")) != null) {
            String[] a = arg.split("/");
            JsonObject d = device(a[0], uid, false);
            JsonArray items = new JsonArray();
            SimpleDateFormat f = BackendState.format("yyyy-MM-dd", d);
            for (JsonElement e : d.getAsJsonArray("videos")) if (f.format(new Date(e.getAsJsonObject().get("start_time").getAsLong() * 1000)).equals(a[1])) items.add(e);
            return items.size() == 0 ? new JsonArray() : obj("des_key", str(d, "des_key"), "items", items);
        }
        if ((arg = after(path, "v2/cloud/oss-token-by-user/")) != null) {
            JsonObject d = device(arg, uid, false);
            return obj("end_point", base + "/oss", "bucket", "cloud", "ossid", s(p, "oss_id"), "region_id", "local", "access_key_id", "local",
                    "access_key_secret", "local", "security_token", "local", "expiration", "", "expiration_int", now() + 3600,
                    "root_path", str(d, "device_id"), "platform", "oracle", "url", base + "/oss");
        }
        if ((arg = after(path, "v2/device-service/order/")) != null) {
            JsonObject o = st.orders.get(arg);
            if (o == null || o.get("user_id").getAsInt() != uid) throw new Fail(10404, "order not found");
            return o;
        }
        if ((arg = after(path, "v2/device-service/service/")) != null) {
            if (!st.orders.containsKey(arg)) throw new Fail(10404, "order not found");
            throw new Fail(10011, "order not paid");
        }
        if ((arg = after(path, "v2/sim/card/")) != null) {
            for (JsonObject d : st.devices.values()) if (!arg.isEmpty() && arg.equals(str(d, "iccid"))) return obj("iccid", arg, "carrier", d.has("carrier") ? str(d, "carrier") : "Local Mobile");
            throw new Fail(10404, "sim card not found");
        }
        // ---- sharing
        if ((arg = after(path, "v2/share/code/")) != null) {
            String[] a = arg.split("/");
            device(a[0], uid, true);
            String code = String.format("SC://%06d", (int) (Math.random() * 1000000));  // the app takes only SC:// codes
            st.shareCodes.put(code, obj("device_id", a[0], "user_id", uid, "created_at", now(), "expired_at", now() + (a.length > 1 ? Long.parseLong(a[1]) : 600)));
            return obj("code", code);
        }
        if (path.equals("v2/share/code") || path.equals("v2/share/using-code")) {
            JsonObject c = st.shareCodes.get(s(p, "code"));
            if (c == null || c.get("expired_at").getAsLong() < now()) throw new Fail(10012, "invalid or expired share code");
            JsonObject d = st.devices.get(str(c, "device_id"));
            if (path.equals("v2/share/code")) {
                JsonObject o = userById(c.get("user_id").getAsInt());
                return obj("created_at", c.get("created_at"), "expired_at", c.get("expired_at"), "device", arr(str(d, "device_name")),
                        "nickname", o == null ? "" : str(o, "nickname"), "user_id", c.get("user_id"));
            }
            if (owner(d) == uid) throw new Fail(10013, "device is your own");
            share(d, user, 1);
            return null;
        }
        if (path.equals("v2/share/user-id")) {
            JsonObject to = userById((int) n(p, "user_id", 0));
            if (to == null) throw new Fail(10004, "account not found");
            share(device(s(p, "device_id"), uid, true), to, 1);
            return null;
        }
        if ((arg = after(path, "v2/share/cancel/")) != null) {
            long id = n(p, "share_id", -1);
            remove(device(arg, uid, true).getAsJsonArray("shares"), e -> e.get("share_id").getAsLong() == id);
            return null;
        }
        if ((arg = after(path, "v2/share/quit/")) != null) {
            JsonObject d = device(arg, uid, false);
            if (owner(d) == uid) throw new Fail(10013, "device is your own");
            remove(d.getAsJsonArray("shares"), e -> e.get("user_id").getAsInt() == uid);
            return null;
        }
        if ((arg = after(path, "v2/share/acceptance/")) != null || (arg = after(path, "v2/share/rejection/")) != null) {
            boolean accept = path.contains("acceptance");
            for (JsonObject d : st.devices.values())
                for (Iterator<JsonElement> it = d.getAsJsonArray("shares").iterator(); it.hasNext(); ) {
                    JsonObject e = it.next().getAsJsonObject();
                    if (!str(e, "share_id").equals(arg)) continue;
                    if (owner(d) != uid) throw new Fail(10006, "no permission");
                    if (accept) e.addProperty("share_type", 1);
                    else it.remove();
                    return null;
                }
            throw new Fail(10404, "share not found");
        }
        if ((arg = after(path, "v2/share/application/")) != null) return apply(device(arg, uid, false, true), user);
        if ((arg = after(path, "v2/share/")) != null) {
            JsonObject d = device(arg, uid, true);
            if (m.equals("GET")) return obj("items", d.getAsJsonArray("shares"));
            JsonObject to = st.users.get(username);
            if (to == null) throw new Fail(10004, "account not found");
            share(d, to, 1);
            return null;
        }
        throw new Fail(404, "unknown request");
    }

    private static String after(String path, String prefix) {
        return path.startsWith(prefix) && path.length() > prefix.length() ? path.substring(prefix.length()) : null;
    }

    private static JsonArray arr(String... values) {
        JsonArray a = new JsonArray();
        for (String v : values) a.add(v);
        return a;
    }

    // ------------------------------------------------------------------------------------ helpers

    private void checkCode(String scene, String username, String code, boolean consume) {
        String k = scene + "|" + username;
        if (code.isEmpty() || !code.equals(state.codes.get(k))) throw new Fail(10002, "wrong verification code");
        if (consume) state.codes.remove(k);
    }

    private JsonObject account(String username) {
        JsonObject u = state.users.get(username);
        if (u == null) throw new Fail(10004, "account not found");
        return u;
    }

    private JsonObject login(JsonObject u) {
        String t = "tk" + UUID.randomUUID().toString().replace("-", "");
        state.tokens.put(t, str(u, "username"));
        return obj("user_id", u.get("user_id"), "expires_in", 30 * 86400, "access_token", t);
    }

    private JsonObject userById(int id) {
        for (JsonObject u : state.users.values()) if (u.get("user_id").getAsInt() == id) return u;
        return null;
    }

    private static int owner(JsonObject d) {
        return d.get("owner").getAsInt();
    }

    /** 2 owner, 1 guest (accepted share), 0 none. */
    private static int role(JsonObject d, int uid) {
        if (owner(d) == uid) return 2;
        for (JsonElement e : d.getAsJsonArray("shares")) {
            JsonObject s = e.getAsJsonObject();
            if (s.get("user_id").getAsInt() == uid && s.get("share_type").getAsInt() == 1) return 1;
        }
        return 0;
    }

    private JsonObject device(String id, int uid, boolean ownerOnly) {
        return device(id, uid, ownerOnly, false);
    }

    private JsonObject device(String id, int uid, boolean ownerOnly, boolean anyBound) {
        JsonObject d = state.devices.get(id);
        if (d == null || (anyBound ? owner(d) == 0 : role(d, uid) == 0)) throw new Fail(10404, "device not found");
        if (ownerOnly && owner(d) != uid) throw new Fail(10006, "no permission");
        return d;
    }

    /** The caller's own device whose number (the legacy API's device_id) is num, or null. */
    private JsonObject ownedByNumber(String num, int uid) {
        for (JsonObject d : state.devices.values()) if (str(d, "num").equals(num) && owner(d) == uid) return d;
        return null;
    }

    private JsonObject bind(String id, int uid, String tz, String name, boolean mustBeOnline) {
        JsonObject d = state.devices.get(id);
        if (d == null) throw new Fail(10404, "device not found");
        if (owner(d) != 0 && owner(d) != uid) throw new Fail(10005, "device is bound by another user");
        if (mustBeOnline && !d.get("is_online").getAsBoolean()) throw new Fail(10014, "device offline");
        d.addProperty("owner", uid);
        if (tz.contains(",")) d.addProperty("tz", tz);
        if (!name.isEmpty()) d.addProperty("device_name", name);
        return d;
    }

    private static void unbind(JsonObject d) {
        d.addProperty("owner", 0);
        d.add("shares", new JsonArray());
    }

    private void share(JsonObject d, JsonObject to, int type) {
        int id = to.get("user_id").getAsInt();
        if (owner(d) == id) throw new Fail(10013, "device is the user's own");
        remove(d.getAsJsonArray("shares"), e -> e.get("user_id").getAsInt() == id);
        d.getAsJsonArray("shares").add(obj("share_id", state.next(), "share_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()),
                "share_type", type, "nickname", str(to, "nickname"), "user_id", id));
    }

    private JsonElement apply(JsonObject d, JsonObject user) {
        if (role(d, user.get("user_id").getAsInt()) == 0) share(d, user, 2);
        return null;
    }

    private interface Pick {
        boolean test(JsonObject o);
    }

    private static void remove(JsonArray a, Pick pick) {
        for (Iterator<JsonElement> it = a.iterator(); it.hasNext(); ) if (pick.test(it.next().getAsJsonObject())) it.remove();
    }

    private interface Value {
        JsonElement of(JsonObject device);
    }

    /** device_id is a comma list; the reply maps each id the user may see to its value. */
    private JsonObject batch(JsonObject p, int uid, Value v) {
        JsonObject r = new JsonObject();
        for (String id : list(p, "device_id")) {
            JsonObject d = state.devices.get(id);
            if (d != null && role(d, uid) != 0) r.add(id, v.of(d));
        }
        return r;
    }

    private static JsonObject basic(JsonObject d, int uid) {
        return obj("device_id", str(d, "device_id"), "device_name", str(d, "device_name"), "connect_way", str(d, "connect_way"),
                "product_name", str(d, "product_name"), "product_key", str(d, "product_key"), "is_owner", owner(d) == uid,
                "abilities", str(d, "abilities"), "attrs", str(d, "attrs"), "ext_attrs", "", "ai_abilities", "", "extend", new JsonObject());
    }

    private static JsonObject latest(JsonObject d) {
        JsonObject r = null;
        for (JsonElement e : d.getAsJsonArray("events"))
            if (r == null || e.getAsJsonObject().get("time").getAsLong() >= r.get("time").getAsLong()) r = e.getAsJsonObject();
        return r;
    }

    /** Events whose day (device zone) is within [from, to] and whose tag is in tags (all if empty), newest first. */
    private static List<JsonObject> events(JsonObject d, String from, String to, List<String> tags) {
        SimpleDateFormat f = BackendState.format("yyyy-MM-dd", d);
        List<JsonObject> r = new ArrayList<>();
        for (JsonElement e : d.getAsJsonArray("events")) {
            JsonObject o = e.getAsJsonObject();
            String day = f.format(new Date(o.get("time").getAsLong() * 1000));
            if (day.compareTo(from) >= 0 && day.compareTo(to) <= 0 && (tags.isEmpty() || tags.contains(str(o.getAsJsonObject("tag"), "tag")))) r.add(o);
        }
        r.sort((a, b) -> Long.compare(b.get("time").getAsLong(), a.get("time").getAsLong()));
        return r;
    }

    private static JsonObject page(List<JsonObject> all, JsonObject p) {
        long offset = n(p, "offset", 0), limit = n(p, "limit", Integer.MAX_VALUE);
        JsonArray items = new JsonArray();
        for (int i = (int) Math.max(0, offset); i < all.size() && items.size() < limit; i++) items.add(all.get(i));
        return obj("total", all.size(), "items", items);
    }

    private static final String[][] TAGS = {{"motion", "Motion"}, {"body", "Person"}, {"sound", "Sound"}, {"doorbell", "Doorbell"}};

    private static JsonArray categories() {
        JsonArray a = new JsonArray();
        for (String[] t : TAGS) a.add(obj("tag", t[0], "name", t[1], "type", "event"));
        return a;
    }

    private static JsonArray itemSwitches(List<String> on) {
        JsonArray a = new JsonArray();
        for (String[] t : TAGS) a.add(obj("tag", t[0], "name", t[1], "status", on == null || on.contains(t[0])));
        return a;
    }

    private static JsonObject ability(int keepDays) {
        return obj("storage", obj("recording_mode", "INCIDENT", "recording_content", arr("video"), "recording_ahead", 3, "recording_duration", 30,
                        "recording_image_max", 0, "recording_image_span", 0, "keep_days", keepDays),
                "ai", obj("algorithm", new JsonArray()), "mobile_data", obj("traffic_limit", "0", "limit_mode", "none"),
                "smart_box", obj("supported_smart_box", new JsonArray()));
    }

    private static JsonObject plans() {
        JsonArray a = new JsonArray();
        a.add(obj("service_id", 1, "product_id", 1, "name", "Cloud storage 7 days", "price", 0.0, "currency_code", "USD", "country_code", "US",
                "level", 1, "version_name", "free", "period", 30, "ability", ability(7)));
        a.add(obj("service_id", 2, "product_id", 1, "name", "Cloud storage 30 days", "price", 4.99, "currency_code", "USD", "country_code", "US",
                "level", 2, "version_name", "standard", "period", 30, "ability", ability(30)));
        return obj("items", a, "total", a.size());
    }

    /** Every device carries the free 7-day plan, running from when it was first listed. */
    private JsonArray services(JsonObject d) {
        JsonArray a = d.getAsJsonArray("services");
        if (a.size() == 0) {
            long t = now();
            a.add(obj("id", state.next(), "product_id", 1, "service_id", "1", "iccid", str(d, "iccid"), "device_id", str(d, "device_id"),
                    "is_free", 1, "level", 1, "status", 1, "start_time", t, "end_time", t + 30 * 86400, "create_at", t, "frozen_time", 0,
                    "ability", ability(7)));
        }
        return a;
    }

    // ------------------------------------------------------------------------------------ websocket

    private void webSocket(InputStream in, OutputStream out, Map<String, String> h) throws Exception {
        // Neither Sec-WebSocket-Version nor the presence of a key is checked, though RFC 6455
        // servers require both, so any upgrade request gets the 101 reply.
        String accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
                .digest((h.get("sec-websocket-key") + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").getBytes(StandardCharsets.ISO_8859_1)));
        out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\nSec-WebSocket-Accept: " + accept
                + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
        wsSend(out, "0{\"sid\":\"" + UUID.randomUUID() + "\",\"upgrades\":[],\"pingInterval\":25000,\"pingTimeout\":60000}");
        wsSend(out, "40");
        sockets.add(out);
        try {
            // The FIN bit is never read: a continuation frame (opcode 0) is skipped and the first
            // fragment of a split text message is taken as a whole message, where RFC 6455 has the
            // fragments joined; binary frames are skipped as well.
            for (int b0; (b0 = in.read()) != -1; ) {
                int b1 = in.read(), op = b0 & 0x0f;
                long len = b1 & 0x7f;
                if (len == 126) len = (in.read() << 8) | in.read();
                else if (len == 127) {
                    len = 0;
                    for (int i = 0; i < 8; i++) len = (len << 8) | in.read();
                }
                byte[] mask = (b1 & 0x80) != 0 ? in.readNBytes(4) : null;
                byte[] data = in.readNBytes((int) len);
                for (int i = 0; mask != null && i < data.length; i++) data[i] ^= mask[i % 4];
                if (op == 8) {
                    wsFrame(out, 0x88, new byte[0]);
                    return;
                }
                if (op == 9) wsFrame(out, 0x8A, data);
                if (op != 1) continue;
                String text = new String(data, StandardCharsets.UTF_8);
                if (text.equals("2")) wsSend(out, "3");
                else if (verbose || text.startsWith("42")) System.out.println("[backend] websocket <- " + text);
            }
        } finally {
            sockets.remove(out);
        }
    }

    private static void wsSend(OutputStream out, String text) {
        wsFrame(out, 0x81, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void wsFrame(OutputStream out, int head, byte[] data) {
        synchronized (out) {
            try {
                out.write(head);
                if (data.length < 126) out.write(data.length);
                else if (data.length < 65536) out.write(new byte[]{126, (byte) (data.length >> 8), (byte) data.length});
                else {
                    out.write(127);
                    for (int i = 7; i >= 0; i--) out.write((int) ((long) data.length >> (8 * i)));
                }
                out.write(data);
                out.flush();
            } catch (IOException ignored) {
            }
        }
    }
}
