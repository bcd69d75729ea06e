/*
 * Keeps one persistent OkHttp WebSocket to a push server, parses socket.io-style text frames, and
 * relays traffic between that socket and a separate RTC process through a pair of Messengers.
 * create() builds the connect URL, cancels any earlier socket, bumps a generation counter so stale
 * listeners drop their callbacks, and restarts a HeartBeat whose callback, onHeartBeat, runs
 * checkConnection() to either ping or schedule rebuildConnection() on the main handler. Incoming
 * text flows dispatchSocketMessage to handleInitialEvent or handlerNormalEvent, then
 * onMessageReceived, which forwards to the RTC messenger or to PersistentConnectionMessage. The
 * fields connected, lastPingTime and pingTimeout are shared by socket callbacks, heartbeats and
 * network callbacks. The receiver and network callback registered in the constructor are released
 * only by destroy().
 */
package com.brirolin.module.socket;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brirolin.base.toolkit.AppUtil;
import com.brirolin.base.toolkit.NetworkUtil;
import com.brirolin.base.toolkit.WifiAp;
import com.brirolin.core.message.distribution.PersistentConnectionMessage;
import com.tg.app.util.BizLogWrapper;
import com.tg.appcommon.android.TGLog;

import java.util.HashMap;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the HeartBeat listener itself: create() passes this instance to each new HeartBeat, so
 * heartbeat ticks arrive in onHeartBeat().
 */
public class SocketConnection implements HeartBeat.HeartBeatListener {
    //Constants
    public static final String ACTION_RECEIVE = "com.brirolin.push.action.RECEIVE";
    public static final String KEY_EXTRA = "extra";
    public static final String TAG = "_Persistent_Websocket_";
    public static final String STATISTICS_SOCKET_CONNECT = "socket_connect";
    /**
     * Wait before reopening a remote connection; rebuildConnection uses zero for the local server
     * instead.
     */
    public static final long CREATE_CONNECTION_DELAY = 2000L;// 2s
    /**
     * dispatchSocketMessage treats this as the handshake only when it is immediately followed by
     * "{".
     */
    public static final String MSG_INITIAL = "0";
    public static final String MSG_CONNECTED = "40";
    public static final String MSG_DISCONNECTED = "41";
    public static final String MSG_PING = "2";
    public static final String MSG_PONG = "3";
    public static final String MSG_NORMAL = "42";
    /**
     * Bare JSON array frames are accepted with this prefix only while the socket.io format is
     * switched off.
     */
    public static final String MSG_NORMAL_WEBSOCKET = "[";
    /**
     * Default; handleInitialEvent overwrites it only with a server value above 10 s.
     */
    public static final long TIMEOUT_PING = 60 * 1000L;

    //Mandatory
    protected Context context;

    //Primitives & Objects
    public String socketId = "0";
    /**
     * Set true by create() when the URL equals the local server URL and never set back to false
     * here; it selects a zero rebuild delay, the "[local]" log tag, the flag sent in RTC bundles
     * and an immediate heartbeat when RTC finds the socket offline.
     */
    public boolean isLocalSocketConnection = false;
    /**
     * Set in onOpen; network-regained callbacks trigger checkConnection only after a first
     * successful open.
     */
    public boolean connectedBefore = false;
    public long pingTimeout = TIMEOUT_PING;
    //used to determine if need to rebuild socket connection
    public long lastPingTime = -1;
    /**
     * Raised when an RTC message could not be sent for lack of a reply Messenger, so the next
     * inbound RTC message gets a "connect" reply if the socket is up.
     */
    public boolean needToSendRtc = false;

    //Socket Core
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Replaced on each create(); the previous instance is cancelled first.
     */
    public WebSocket mWebSocket;
    public HeartBeat heartBeat;
    public HeartBeat.HeartBeatListener extraHeartBeatListener;
    //enableSocketIOMessageFormat 不设置时，默认是使用socket.io格式的数据
    public boolean enableSocketIOMessageFormat = true;

    public boolean enableSocketIOMessageFormat() {
        return enableSocketIOMessageFormat;
    }

    public void setEnableSocketIOMessageFormat(boolean enableSocketIOMessageFormat) {
        this.enableSocketIOMessageFormat = enableSocketIOMessageFormat;
    }

    //Remote Process Communication
    //store the webrtc process messenger, send message to webrtc process
    public Messenger clientMessenger;
    //local messenger receive message from remote and remote messenger
    protected Handler messengerHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            TGLog.i(TAG, this.toString() + "[receiveEventFromRTC] ...");
            // Every inbound message overwrites the reply target, so the most recent sender
            // receives later RTC traffic.
            clientMessenger = msg.replyTo;
            String data = msg.getData().getString("RtcIProcess_bundle_data");
            String type = "";
            // Only a String value is read; anything else leaves type empty, and type is used only
            // for logging.
            Object t = msg.getData().get("RtcIProcess_bundle_data_type");
            if (t instanceof String) {
                type = msg.getData().getString("RtcIProcess_bundle_data_type");
            }
            TGLog.i(TAG, this.toString() + "[receiveEventFromRTC]   |__ data = " + data + " type = " + type);
            if ((needToSendRtc || TextUtils.equals("get_socket_status", data)) && connected) {
                sendEventToRTC("connect");
                needToSendRtc = false;
            } else if (connected) {
                if (!TextUtils.isEmpty(data)) {
                    sendMessageToRemote(data);
                }
            } else {
                sendEventToRTC("disconnect");
                TGLog.i(TAG, "[receiveEventFromRTC]   |__ socket offline");
                // For the local server this runs checkConnection at once, which rebuilds with zero
                // delay because connected is false.
                if (isLocalSocketConnection) {
                    onHeartBeat();
                }
            }
        }
    };
    /**
     * Exposed through getMessenger() so another process can post to messengerHandler and supply
     * its own replyTo.
     */
    public final Messenger messenger = new Messenger(messengerHandler);

    public Messenger getMessenger() {
        return messenger;
    }

    //Callback
    public volatile boolean connected = false;
    private SocketIoDestroyReceiver destroyReceiver;
    private ConnectivityManager.NetworkCallback networkCallback;
    /**
     * Each create() increments this and its listener keeps its own copy; callbacks from a
     * cancelled socket, such as the onFailure caused by cancel(), see a mismatch and return
     * without touching state.
     */
    private volatile int socketGeneration = 0;

    /**
     * Registers a broadcast receiver and a network callback that stay active until destroy() is
     * called.
     */
    public SocketConnection(Context context) {
        this.context = context;
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.brirolin.socket.io.SOCKET_DESTROY_ACTION");
        SocketIoDestroyReceiver socketEventBroadCastReceiver = new SocketIoDestroyReceiver();
        destroyReceiver = socketEventBroadCastReceiver;
        // From Android S the receiver is registered as not exported, so broadcasts from other apps
        // do not reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            context.registerReceiver(socketEventBroadCastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(socketEventBroadCastReceiver, filter);
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        // 定义ConnectivityManager.NetworkCallback()回调
        ConnectivityManager.NetworkCallback callback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onCapabilitiesChanged(@NotNull Network network, @NotNull NetworkCapabilities networkCapabilities) {
                super.onCapabilitiesChanged(network, networkCapabilities);
                checkNetworkCapabilities(networkCapabilities);
            }

            @Override
            public void onLost(@NonNull Network network) {
                super.onLost(network);
                // After a loss it inspects whichever network is still active; below Android M, or
                // with no active network, nothing happens.
                if (cm != null) {
                    Network activeNetwork = null;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        activeNetwork = cm.getActiveNetwork();
                    }
                    if (activeNetwork == null) return;
                    NetworkCapabilities networkCapabilities = cm.getNetworkCapabilities(activeNetwork);
                    checkNetworkCapabilities(networkCapabilities);
                }
            }
        };
        // If registration throws, networkCallback stays null and destroy() skips unregistering it.
        try {
            NetworkRequest.Builder builder = new NetworkRequest.Builder();
            NetworkRequest request = builder.build();
            if (cm != null) {
                cm.registerNetworkCallback(request, callback);
                networkCallback = callback;
            }
        } catch (Exception e) {
            TGLog.i(TAG, "[SocketIoConnection ] registerNetworkCallback error: " + e);
        }
    }

    /**
     * Acts only when the network reports internet capability and a socket has opened before;
     * checkConnection then pings or schedules a rebuild. A null capability set is ignored.
     */
    public final void checkNetworkCapabilities(NetworkCapabilities networkCapabilities) {
        if (networkCapabilities == null) {
            return;
        }
        if (networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
            TGLog.i(TAG, "[checkNetworkCapabilities] internet ready.");
            if (connectedBefore) {
                // 检查连接，并加入可能的重连延时
                checkConnection();
            }
        } else {
            TGLog.i(TAG, "[checkNetworkCapabilities] internet broken.");
        }
    }

    /**
     * Wraps data as a two-element array whose second element is the JSON text as a string, e.g.
     * {"a":1} becomes 42["message","{\"a\":1}"] in socket.io mode. Input that is not a JSON object
     * leaves d empty, sending 42["message",""].
     */
    public final void sendMessageToRemote(String data) {
        TGLog.i(TAG, "[sendMessageToRemote] ");
        JSONArray jsonArray = new JSONArray();
        jsonArray.put("message");
        String d = "";
        try {
            JSONObject param = new JSONObject(data);
            d = param.toString();
        } catch (Exception e) {
            TGLog.i(TAG, "[sendMessageToRemote]    |__ parse as json error: " + e);
        }
        jsonArray.put(d);

        StringBuilder cmd = new StringBuilder();
        if (enableSocketIOMessageFormat()) {
            cmd.append(MSG_NORMAL);
        }
        cmd.append(jsonArray.toString());
        TGLog.i(TAG, "[sendMessageToRemote]    |__ cmd: " + cmd);
        // With no socket the frame is only logged and dropped; send() returns false when OkHttp
        // will not queue the frame.
        if (mWebSocket != null) {
            boolean ret = mWebSocket.send(cmd.toString());
            TGLog.i(TAG, "[sendMessageToRemote]    |__ sent: " + ret);
        }
    }

    public void setExtraHeartBeatListener(HeartBeat.HeartBeatListener e) {
        this.extraHeartBeatListener = e;
    }


    /**
     * Included in the connect URL and in statistics, so it must be set before create() to reach
     * the server.
     */
    public int userId;

    public void setUserId(int id) {
        TGLog.i(TAG, "[setUserId] " + id);
        this.userId = id;
    }

    /**
     * Holds the last non-empty URL given to create(); rebuilds reconnect to it.
     */
    public String url = "";

    public void create() {
        create(url);
    }

    @SuppressLint("HardwareIds")
    public void create(String targetUrl) {
        if (context == null) {
            TGLog.i(TAG, "[connect] context == null");
            return;
        }
        String originalUrl = targetUrl;
        if (TextUtils.isEmpty(originalUrl)) {
            TGLog.i(TAG, "[connect] url == null");
            return;
        }
        if (TextUtils.equals(originalUrl, PersistentConnection.localServerUrl())) {
            isLocalSocketConnection = true;
            TGLog.i(TAG, getLocalTag() + "[connect] local server url");
        }
        this.url = originalUrl;
        try {
            TGLog.i(TAG, "[connect] original-url = " + originalUrl);
            String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            String query = "?user_id=" + userId + "&target=app&platform=android" + "&app_version=" + AppUtil.getVersionName(context) + "&uniq_id=" + android_id + "&sdkver=" + sdkVersion();
            String finalUrl = originalUrl + query;
            TGLog.i(TAG, getLocalTag() + "[connect] final-url = " + finalUrl);
            // Clearing connected and bumping the generation before the new listener exists makes
            // any late callback from the cancelled socket a no-op.
            connected = false;
            if (mWebSocket != null) {
                mWebSocket.cancel();
            }
            final int gen = ++socketGeneration;

            // A fresh client with default settings is built for every connection attempt.
            OkHttpClient mClient = new OkHttpClient.Builder().build();

            Request request = new Request.Builder().url(finalUrl).build();
            mWebSocket = mClient.newWebSocket(request, new WebSocketListener() {
                @Override
                public void onOpen(@NonNull WebSocket webSocket, @NonNull Response response) {
                    super.onOpen(webSocket, response);
                    // Reports "connect" to RTC and starts the ping clock so the first
                    // checkConnection has a reference time.
                    if (gen != socketGeneration) return;
                    TGLog.i(TAG, getLocalTag() + "[onOpen] response:");
                    TGLog.i(TAG, getLocalTag() + "[onOpen]  |___ protocol: " + response.protocol());
                    TGLog.i(TAG, getLocalTag() + "[onOpen]  |___ code: " + response.code());
                    TGLog.i(TAG, getLocalTag() + "[onOpen]  |___ message: " + response.message());
                    TGLog.i(TAG, getLocalTag() + "[onOpen]  |___ url: " + response.request().url());
                    sendEventToRTC("connect");
                    lastPingTime = System.currentTimeMillis();
                    connected = true;
                    connectedBefore = true;
                    statistics(STATISTICS_SOCKET_CONNECT, "connect");
                }

                @Override
                public void onMessage(@NonNull WebSocket webSocket, @NonNull String text) {
                    super.onMessage(webSocket, text);
                    if (text == null || gen != socketGeneration) return;
                    try {
                        dispatchSocketMessage(text);
                    } catch (Throwable e) {
                        TGLog.i(TAG, getLocalTag() + "[onMessage] Error: " + e);
                    }
                }

                // Binary frames are only logged; the protocol here is text-only.
                @Override
                public void onMessage(@NonNull WebSocket webSocket, @NonNull ByteString bytes) {
                    super.onMessage(webSocket, bytes);
                    TGLog.i(TAG, getLocalTag() + "[onMessage] ByteString " + bytes.size());
                }

                @Override
                public void onClosing(@NonNull WebSocket webSocket, int code, @NonNull String reason) {
                    super.onClosing(webSocket, code, reason);
                    // onClosing and onClosed each send "disconnect", so RTC may see it twice for
                    // one close.
                    if (gen != socketGeneration) return;
                    TGLog.i(TAG, getLocalTag() + "[onClosing] " + code + ", " + reason);
                    connected = false;
                    sendEventToRTC("disconnect");
                }

                @Override
                public void onClosed(@NonNull WebSocket webSocket, int code, @NonNull String reason) {
                    super.onClosed(webSocket, code, reason);
                    if (gen != socketGeneration) return;
                    TGLog.i(TAG, getLocalTag() + "[onClosed] ");
                    connected = false;
                    statistics("socket_disconnect", "disconnect");
                    sendEventToRTC("disconnect");
                }

                // Does not reconnect by itself; the next heartbeat or network callback sees
                // connected false and calls rebuildConnection.
                @Override
                public void onFailure(@NonNull WebSocket webSocket, @NonNull Throwable t, @Nullable Response response) {
                    super.onFailure(webSocket, t, response);
                    if (gen != socketGeneration) return;
                    TGLog.i(TAG, getLocalTag() + "[onFailure] ...");
                    TGLog.i(TAG, getLocalTag() + "[onFailure]  |___ exception: " + t);
                    TGLog.i(TAG, getLocalTag() + "[onFailure]  |___ response: " + response);
                    connected = false;
                    statistics(STATISTICS_SOCKET_CONNECT, "connect_error");
                    sendEventToRTC("disconnect");
                }
            });
            // Starts the connect timing event that statistics() ends from onOpen or onFailure.
            BizLogWrapper.uploadEventStart(STATISTICS_SOCKET_CONNECT);
        } catch (Throwable e) {
            TGLog.i(TAG, getLocalTag() + "[connect] error: " + Log.getStackTraceString(e));
        }
        // Stopping the old heartbeat first keeps a single heartbeat driving this connection.
        if (heartBeat != null) {
            heartBeat.stop();
        }
        heartBeat = new HeartBeat(this);
        heartBeat.start();
    }

    public final String getLocalTag() {
        if (this.isLocalSocketConnection) return "[local]";
        return "[remote]";
    }

    /**
     * Exact matches for "40", "41" and "3"; prefix matches for handshake and "42". Example:
     * 42["notice",{...}] goes to handlerNormalEvent; a server "2" ping matches nothing and is only
     * logged.
     */
    public final void dispatchSocketMessage(@NonNull String msg) {
        if (msg.startsWith(MSG_INITIAL + "{")) {
            TGLog.i(TAG, getLocalTag() + "[dispatchSocketMessage] INITIAL");
            TGLog.i(TAG, getLocalTag() + "[dispatchSocketMessage]   |____ " + msg);
            handleInitialEvent(msg);
        } else if (MSG_CONNECTED.equals(msg)) {
            TGLog.i(TAG, getLocalTag() + "[dispatchSocketMessage] CONNECTED");
            connected = true;
        } else if (MSG_DISCONNECTED.equals(msg)) {
            TGLog.i(TAG, getLocalTag() + "[dispatchSocketMessage] DISCONNECTED");
            connected = false;
        } else if (MSG_PONG.equals(msg)) {
            TGLog.i(TAG, getLocalTag() + "[dispatchSocketMessage] PONG " + (System.currentTimeMillis() - lastPingTime));
            lastPingTime = -1;
        } else if (msg.startsWith(MSG_NORMAL)) {
            TGLog.i(TAG, getLocalTag() + "[dispatchSocketMessage] NORMAL");
            TGLog.i(TAG, getLocalTag() + "[dispatchSocketMessage]   |____ " + msg);
            handlerNormalEvent(msg);
        } else if (!this.enableSocketIOMessageFormat() && msg.startsWith(MSG_NORMAL_WEBSOCKET)) {
            TGLog.i(TAG, getLocalTag() + "[dispatchSocketMessage] NORMAL");
            TGLog.i(TAG, getLocalTag() + "[dispatchSocketMessage]   |____ " + msg);
            handlerNormalEvent(msg);
        } else {
            TGLog.i(TAG, getLocalTag() + "[dispatchSocketMessage] Unknown Message Protocol");
            TGLog.i(TAG, getLocalTag() + "[dispatchSocketMessage]   |____ " + msg);
        }
    }

    /**
     * Parses from the first "[" as a JSON array: element 0 is the event name, element 1 is read as
     * a string. Example: 42["push",{"k":1}] gives name "push" and param "{\"k\":1}", which is
     * parsed back into an object.
     */
    public final void handlerNormalEvent(@NonNull String msg) {
        TGLog.i(TAG, getLocalTag() + "[handlerNormalEvent] " + msg);
        if (msg.contains("[")) {
            int index = msg.indexOf('[');
            String payload = msg.substring(index);
            TGLog.i(TAG, getLocalTag() + "[handlerNormalEvent]  |__ payload = " + payload);

            try {
                JSONArray jsonArray = new JSONArray(payload);
                boolean hasEvent = jsonArray.length() > 0;
                if (hasEvent) {
                    String name = jsonArray.getString(0);
                    String param = "";
                    if (jsonArray.length() > 1) {
                        param = jsonArray.getString(1);
                    }
                    TGLog.i(TAG, getLocalTag() + "[handlerNormalEvent]  |__ name = " + name);
                    TGLog.i(TAG, getLocalTag() + "[handlerNormalEvent]  |__ param = " + param);

                    JSONObject timerLog = null;
                    // getString on a JSON null yields "null", hence that check; a param that is
                    // not an object fails to parse and the event is still dispatched with a null
                    // body.
                    if (!TextUtils.isEmpty(param) && !"null".equals(param)) {
                        try {
                            timerLog = new JSONObject(param);
                        } catch (Throwable e) {
                            TGLog.i(TAG, getLocalTag() + "[handlerNormalEvent]  |__ ERROR = " + e);
                        }
                    }
                    onMessageReceived(name, timerLog);
                }
            } catch (JSONException e) {
                TGLog.i(TAG, getLocalTag() + "[handlerNormalEvent]  |__ JSONException = " + e);
            }
        } else {
            TGLog.i(TAG, getLocalTag() + "[handlerNormalEvent]  |__ Unrecognized message type.");
        }
    }

    /**
     * Example: 0{"sid":"ab","pingInterval":5000,"pingTimeout":8000} sets socketId "ab", clamps the
     * heartbeat interval up to 10000 and keeps the old pingTimeout because 8000 is not above 10 s.
     */
    public final void handleInitialEvent(@NonNull String msg) {
        int startIndex = msg.indexOf('{');
        if (startIndex >= 0) {
            String jsonString = msg.substring(startIndex);
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                socketId = jsonObject.has("sid") ? jsonObject.getString("sid") : "0";
                long pingInterval = 30 * 1000L;
                if (jsonObject.has("pingInterval")) {
                    pingInterval = jsonObject.getLong("pingInterval");
                }
                long timeout = 30 * 1000L;
                if (jsonObject.has("pingTimeout")) {
                    timeout = jsonObject.getLong("pingTimeout");
                }
                if (timeout > 10 * 1000L) {
                    pingTimeout = timeout;
                }
                // The clamp only happens when a heartbeat exists; otherwise the interval is just
                // logged unclamped.
                if (heartBeat != null) {
                    if (pingInterval < 10 * 1000L) {
                        pingInterval = 10 * 1000L;
                    }
                    heartBeat.interval = pingInterval;
                }
                TGLog.i(TAG, getLocalTag() + "[dispatchSocketMessage]     |____ socketId: " + socketId);
                TGLog.i(TAG, getLocalTag() + "[dispatchSocketMessage]     |____ pingInterval: " + pingInterval);
                TGLog.i(TAG, getLocalTag() + "[dispatchSocketMessage]     |____ pingTimeout: " + pingTimeout);
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Routing is by substring: "webrtc" anywhere in the JSON text, key or value, sends the body to
     * RTC without the event name; everything else, including a null body sent as "", goes to
     * PersistentConnectionMessage.
     */
    public void onMessageReceived(String event, JSONObject msg) {
        if (msg != null && msg.toString().contains("webrtc")) {
            notifyRtcMessage(msg);
        } else {
            com.brirolin.core.message.distribution.Message message = new com.brirolin.core.message.distribution.Message(event, msg != null ? msg.toString() : "");
            PersistentConnectionMessage.dispatch(message);
        }
    }

    public final void on(String event, String params) {

    }

    /**
     * Returns the last dot-separated segment of a fixed build string, e.g. "a.b.c" gives "c";
     * falls back to "1" on error.
     */
    public final String sdkVersion() {
        String sdkVersion = "1";
        try {
            String[] array = "2025.0711.0956.21450".split("\\.");
            sdkVersion = array[array.length - 1];
        } catch (Throwable ignore) {
        }
        return sdkVersion;
    }

    /**
     * Snapshots socketId and userId at call time and posts the upload to the main looper, since
     * callers include OkHttp threads.
     */
    public final void statistics(String event, String stauts) {
        HashMap<String, String> map = new HashMap<>();
        map.put("socket_id", socketId);
        map.put("user_id", String.valueOf(userId));
        map.put("status", stauts);
        new Handler(Looper.getMainLooper()).post(() -> {
            BizLogWrapper.uploadEventEnd(event, map);
        });
    }

    /**
     * Code 1 marks data messages; sendEventToRTC uses code 0 for connection events.
     */
    public void notifyRtcMessage(JSONObject msg) {
        if (msg != null) {
            TGLog.i(TAG, getLocalTag() + "[notifyRtcMessage] " + msg);
            sendMessageToRTC(1, msg.toString());
        }
    }


    /**
     * Reuses the inbound bundle keys, but the type key carries a boolean telling RTC whether this
     * is the local connection. Without a messenger it raises needToSendRtc; a send exception, for
     * example a dead remote process, is only logged with the binder's liveness.
     */
    public final void sendMessageToRTC(int code, String data) {
        // 传输消息到webrtc进程
        Message msg = new Message();
        msg.what = code;
        try {
            if (clientMessenger != null) {
                Bundle bundle = new Bundle();
                bundle.putString("RtcIProcess_bundle_data", data);
                bundle.putBoolean("RtcIProcess_bundle_data_type", isLocalSocketConnection);
                msg.setData(bundle);
                clientMessenger.send(msg);
                TGLog.i(TAG, getLocalTag() + "[sendMessageToRTC] send to webrtc message success");
            } else {
                needToSendRtc = true;
                TGLog.i(TAG, getLocalTag() + "[sendMessageToRTC] clientMessenger is null");
            }
        } catch (Exception exc) {
            if (clientMessenger != null) {
                TGLog.i(TAG, getLocalTag() + "[sendMessageToRTC] send to webrtc message failed, clientMessenger  " + clientMessenger.getBinder().isBinderAlive());
            }
        }
    }

    /**
     * Empty events are ignored; on "disconnect" the current Wi-Fi name is logged for diagnosis.
     */
    public void sendEventToRTC(String event) {
        if (TextUtils.isEmpty(event)) return;
        TGLog.i(TAG, getLocalTag() + "[sendEventToRTC] " + event);
        sendMessageToRTC(0, event);

        if ("disconnect".equals(event)) {
            // 打印当前wifi名字
            WifiAp ap = NetworkUtil.getConnectWifiSSID(context);
            if (ap != null) {
                TGLog.i(TAG, getLocalTag() + "[sendEventToRTC] wifi name: " + ap.ssid);
            }
        }
    }

    /**
     * Broadcasts the event with its data serialized to a string; a null data object is logged and
     * not broadcast.
     */
    public void dispatchEvent(String event, JSONObject data) {
        if (context == null) {
            TGLog.i(TAG, getLocalTag() + "[dispatch-event]: context == null， ignore event");
            return;
        }
        TGLog.i(TAG, getLocalTag() + "[dispatch-event]: event = " + event);
        if (data != null) {
            JSONObject d = data;
            TGLog.i(TAG, getLocalTag() + "[dispatch-event]: data = " + d);
            Intent intent = new Intent();
            intent.setAction("com.brirolin.socket.io.SOCKET_EVENT_ACTION");
            intent.putExtra("com.brirolin.socket.io.SOCKET_EVENT", event);
            intent.putExtra("com.brirolin.socket.io.SOCKET_PARAM", d.toString());
            context.sendBroadcast(intent);
        } else {
            TGLog.i(TAG, getLocalTag() + "[dispatch-event]: data error");
        }
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * Connection check runs before the extra listener, so the listener sees any state change made
     * by it.
     */
    @Override
    public void onHeartBeat() {
        TGLog.i(TAG, getLocalTag() + "[onHeartBeat] ");
        checkConnection();
        if (extraHeartBeatListener != null) {
            extraHeartBeatListener.onHeartBeat();
        }
    }

    /**
     * Clearing pending callbacks first collapses repeated triggers into one create(): a heartbeat
     * and a network callback firing within 2 s of each other on a remote connection yield a single
     * reconnect.
     */
    public final void rebuildConnection() {
        mainHandler.removeCallbacksAndMessages(null);
        long delay = CREATE_CONNECTION_DELAY;
        if (this.isLocalSocketConnection) {
            delay = 0L;
        }
        long finalDelay = delay;
        TGLog.i(TAG, getLocalTag() + "[rebuildConnectionLater] in " + finalDelay);
        mainHandler.postDelayed(() -> {
            create();
        }, finalDelay);
    }

    /**
     * Three outcomes: not connected rebuilds; a ping unanswered longer than pingTimeout rebuilds;
     * otherwise a new ping is sent. Each ping overwrites lastPingTime, so the timeout measures
     * from the latest unanswered ping. Example: pingTimeout 60000, ping sent 70 s ago, no pong,
     * leads to a rebuild.
     */
    public final void checkConnection() {
        if (!connected) {
            TGLog.i(TAG, getLocalTag() + "[checkConnection] not connected, rebuild ...");
            rebuildConnection();
        } else {
            if (lastPingTime > 0 && (System.currentTimeMillis() - lastPingTime) > pingTimeout) {
                long delta = System.currentTimeMillis() - lastPingTime;
                TGLog.i(TAG, "[checkConnection] ping timeout (" + delta + " > " + pingTimeout + "), rebuild ...");
                rebuildConnection();
            } else {
                TGLog.i(TAG, getLocalTag() + "[checkConnection] PING ...");
                lastPingTime = System.currentTimeMillis();
                // PING
                if (mWebSocket != null) {
                    mWebSocket.send(MSG_PING);
                }
            }
        }
    }

    /**
     * Pending rebuilds are removed first so a scheduled create() cannot reopen the socket after
     * teardown; unregister errors are swallowed and the fields are nulled, so a second call skips
     * them.
     */
    public void destroy() {
        TGLog.i(TAG, getLocalTag() + "[destroy] ...");
        mainHandler.removeCallbacksAndMessages(null);
        if (destroyReceiver != null) {
            try {
                context.unregisterReceiver(destroyReceiver);
            } catch (Exception ignore) {
            }
            destroyReceiver = null;
        }
        if (networkCallback != null) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                try {
                    cm.unregisterNetworkCallback(networkCallback);
                } catch (Exception ignore) {
                }
            }
            networkCallback = null;
        }
        if (mWebSocket != null) {
            if (connected) {
                TGLog.i(TAG, getLocalTag() + "[destroy]: now socket is connected");
            }
            // 1000 is the WebSocket normal-closure code; the close completes asynchronously, so
            // the delayed check below only logs whether connected has cleared.
            mWebSocket.close(1000, "Bye Bye");
            sendEventToRTC("disconnect");
            TGLog.i(TAG, getLocalTag() + "[destroy]: call disconnect ...");
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                if (connected) {
                    TGLog.i(TAG, getLocalTag() + "[destroy]: re-check , socket is still connected");
                } else {
                    TGLog.i(TAG, getLocalTag() + "[destroy]: re-check , socket is disconnect");
                }
            }, 5000L);
        } else {
            TGLog.i(TAG, getLocalTag() + "[destroy]: socket is null");
        }
        if (heartBeat != null) {
            heartBeat.stop();
        }
        // Clearing the extra listener and connected leaves no heartbeat forwarding and makes
        // isConnected() report false right away.
        extraHeartBeatListener = null;
        connected = false;
    }
}
