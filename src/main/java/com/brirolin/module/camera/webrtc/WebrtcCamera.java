/*
 * Runs a camera session over WebRTC: the offer, answer and ICE candidates go through a websocket
 * signaling process (RtcIProcess), and commands and media then travel over the resulting peer
 * connection. Each connection attempt gets a random offerId that keys its Peer in the peers map,
 * and signaling messages carrying any other id are dropped. startConnect must run first: it
 * creates the offerId and the peer through the "init" command. It then waits on webrtcBuffer,
 * which receivedMessage and the peer listener feed with status codes, 17 when the answer arrives
 * and 2 when the command channel opens. webrtcBuffer also carries command and frame data between
 * the peer callbacks and the inherited reader threads.
 */
package com.brirolin.module.camera.webrtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.brirolin.base.toolkit.DateUtil;
import com.brirolin.base.toolkit.GlobalApplicationContext;
import com.brirolin.base.toolkit.NetworkUtil;
import com.brirolin.base.toolkit.NotProguard;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.base.toolkit.TGThreadPool;
import com.brirolin.core.camera.base.tookit.ConsoleEvents;
import com.brirolin.iot.core.data.statistics.Statistics;
import com.brirolin.module.camera.webrtc.command.Command;
import com.brirolin.module.camera.webrtc.command.Commands;
import com.tg.app.camera.IOCtrlMsg;
import com.tg.app.camera.P2pCamera;
import com.tg.app.util.BizLogWrapper;
import com.tg.appcommon.android.Packet;
import com.tg.appcommon.android.TGLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;

/**
 * Serves one device uid, acting as the websocket listener, the signaling-process listener and the
 * data callback for its peers.
 */
@NotProguard
public class WebrtcCamera extends P2pCamera implements ClientListener, RtcIProcessListener, OnWebrtcBufferCallback {

    public static final String TAG = "WebrtcCamera";
    /**
     * Peers keyed by offerId; handleOnMessage adds them and clearOldIceConnect empties the map.
     */
    private ConcurrentHashMap<String, Peer> peers = new ConcurrentHashMap<>();
    /**
     * Volatile because websocket callbacks, UI-thread tasks and the connect thread all read it;
     * set by initPeerConnection and nulled by sessionRtcClose.
     */
    public volatile String offerId;
    private long startMS;
    private final int CONNECTION_STATE_CREATE_OFFER = 16;
    private final int CONNECTION_STATE_ANSWER = 17;
    /**
     * Reset by startConnect and set once status 2 is reached; while true, a websocket disconnect
     * leaves the peer session running.
     */
    private boolean hasConnected = false;
    private String name;
    private LinkedList<PeerConnection.IceServer> iceServers = new LinkedList<>();
    private PeerConnectionFactory factory;
    private Commands commandFactory;
    /**
     * Its pending callbacks are cleared both at startConnect and when an "offer" command is
     * handled.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private PeerListener peerListener;
    /**
     * Set only by receivedEvent: true on "connect", false on "disconnect" or any other event.
     */
    private boolean isSocketConneted = false;
    /**
     * True from startConnect until success or disconnectInternal; while true, a websocket
     * "connect" event restarts the connection.
     */
    private boolean isConnectAction = false;
    private WebrtcBuffer webrtcBuffer = new WebrtcBuffer();

    /**
     * Posted to webrtcBuffer when the device's answer arrives, ending startConnect's first wait.
     */
    public static final int RTC_SUCCESSFUL = 17;
    /**
     * Carries the delayed 13 state notice from a failed startConnect; the next startConnect
     * cancels it.
     */
    private final Handler uiHandlerForTimeoutNotify = new Handler(Looper.getMainLooper());

    /**
     * Ignores the given id and tears down the peer stored under the current offerId.
     */
    @Override
    public void onRemovePeer(String id) {
        disconnectWithRemovePeer(offerId);
    }

    @Override
    public void onCall(String id) {

    }

    @Override
    public void onInitializingCall(Peer peer) {
        // The peer is both the offer's target and the observer that receives the created SDP.
        if (peer != null) {
            peer.getPeerConnection().createOffer(peer, Environment.mediaConstraints);
        }
    }

    @Override
    public void onThrowable(Throwable throwable) {

    }

    @Override
    public void receivedMessage(JSONObject data) throws JSONException {
        Log.i(TAG, data.toString());
        TGLog.d(TAG, "[Websocket][receivedMessage] data: " + data.toString());
        String to = data.optString("to");
        String from = data.optString("from");
        String message = data.optString("message");
        JSONObject playload = new JSONObject(message);
        String type = playload.optString("type");
        String id = playload.optString("id");
        // Stale traffic is dropped here: with offerId "abc" and an incoming id of "xyz" from an
        // earlier attempt, nothing is handled.
        if (TextUtils.isEmpty(type) || !TextUtils.equals(id, offerId)) {
            return;
        }

        if (TextUtils.equals(type, "answer")) {
            String sdp = playload.optString("sdp");
            // The answer SDP arrives Base64-encoded and is decoded with the platform default
            // charset before the answer command sees it.
            sdp = new String(Base64.decode(sdp, Base64.NO_WRAP));
            playload.put("sdp", sdp);
            // Ends the 8000 ms wait in startConnect with status 17.
            webrtcBuffer.updateStatus(RTC_SUCCESSFUL);
            uploadLog(type, from, to);
        } else if (TextUtils.equals(type, "candidate")) {
            String sdp = playload.optString("sdp");
            sdp = new String(Base64.decode(sdp, Base64.NO_WRAP));
            // A candidate's decoded sdp field is itself a JSON object, and it replaces the whole
            // payload.
            playload = new JSONObject(sdp);
            uploadLog("device_" + type, from, to);
        }
        TGLog.i(TAG, "playload》》： " + playload.toString());
        // Types other than answer and candidate reach the command table unchanged.
        handleOnMessage(type, playload);
    }

    private void uploadLog(String type, String from, String to) {
        BizLogWrapper.uploadLogN("p2p_connect", String.format("type:%s,to:%s,time:%s from:%s,id:%s", type, to,
                DateUtil.getCurrentTime(), from, offerId));
    }

    /**
     * Closes every peer and empties the map through the iterator, which ConcurrentHashMap allows
     * during iteration; webrtcBuffer is not cleared because isDel is false.
     */
    private void clearOldIceConnect() {

        Iterator<Map.Entry<String, Peer>> it = peers.entrySet().iterator();
        while (it.hasNext()) {
            final Map.Entry<String, Peer> item = it.next();
            String peerId = item.getKey();
            TGLog.i(TAG, "peerId " + peerId);
            removePeer(peerId, false);
            it.remove();
        }
    }

    public void initPeerConnection() {
        TGLog.i(getTag(), uid + " initPeerConnection " + Thread.currentThread().getName());
        // A connection that is still up is marked 3 and its reader thread is stopped before a new
        // attempt begins.
        if (isPeerConnectionConnected()) {
            connectionState = 3;
            quitThread(true);
        }

        connectionState = 1;
        // With the websocket down no offerId is made; the later "connect" event restarts the
        // attempt while isConnectAction is set.
        if (isSocketDisconnetedDelay()) {
            rtcSend("get_socket_status");
            return;
        }

        // The new 12-character id makes replies to earlier offers fail the id check in
        // receivedMessage.
        offerId = StringUtils.getRandomStr(12);

        ConsoleEvents.enqueue(ConsoleEvents.Level.INFO, uid, "webrtc_connect_step",
                "初始化, offerId=" + offerId);

        // The "init" command runs with a null payload; handleOnMessage creates the peer for the
        // new offerId first.
        handleOnMessage("init", null);

    }


    /**
     * webscoket 是否断开
     *
     * @return 是否断开了
     */
    private boolean isSocketDisconnetedDelay() {
        // Only negates the flag, so the result reflects the last event received with no delay
        // applied.
        return !isSocketConneted;
    }

    @Override
    public void receivedEvent(String event) {
        TGLog.i(getTag(), uid + " Websocket receivedEvent " + event);
        switch (event) {
            case "connect":
                ConsoleEvents.enqueue(ConsoleEvents.Level.INFO, uid, "webrtc_connect_step",
                        "长连接状态回调：已连接");
                isSocketConneted = true;
                TGLog.i(TAG, "[Websocket] receivedEvent hasConnected " + hasConnected);
                TGLog.i(TAG, "[Websocket] receivedEvent isPeerConnectionConnected " + isPeerConnectionConnected());
                TGLog.i(TAG, "[Websocket] receivedEvent connectionState  " + connectionState);
                TGLog.i(TAG, "[Websocket] receivedEvent isConnectAction  " + isConnectAction);

                // The socket came up during a pending connect with no live peer, so the connection
                // is started again through connect().
                if (isConnectAction && !isPeerConnectionConnected()) {
                    connectionState = 3;
                    connect();
                    return;
                }
                // Otherwise listeners receive the unchanged connectionState.
                receiveUpdateConnectStates(connectionState);
                break;
            case "disconnect":
                ConsoleEvents.enqueue(ConsoleEvents.Level.INFO, uid, "webrtc_connect_step",
                        "长连接状态回调：断开了！");
                isSocketConneted = false;
                TGLog.i(TAG, "receivedEvent hasConnected " + hasConnected);
                if (hasConnected) {
                    return;
                }
                TGLog.i(TAG, "receivedEvent disconnect ");
                // Passes the current offerId, so the id check in onWebrtcIceClosed matches,
                // including when both are null.
                onWebrtcIceClosed(offerId);
                break;
            default:
                isSocketConneted = false;
                break;
        }
    }

    /**
     * Close events for an older offer are ignored, because only the current offerId passes the
     * check.
     */
    private void onWebrtcIceClosed(String id) {
        if (TextUtils.equals(offerId, id)) {
            quitThread(true);
            // A sessionID above 0 is set only by a successful startConnect, so only a live session
            // has its peer removed with deletion.
            if (sessionID > 0) {
                removePeer(offerId);
            }
            sessionID = -1;
            clearOldIceConnect();
            webrtcBuffer.clear();
        }
    }

    private PeerListener peerListener() {
        return new PeerListener() {
            @Override
            public void onIceConnected(String id) {
                Log.d(TAG, "onIceConnected ");
                ConsoleEvents.enqueue(ConsoleEvents.Level.INFO, uid, "webrtc_connect_step",
                        "[ICE连接已建立] " + "offerId = " + id);
                ConsoleEvents.enqueue(ConsoleEvents.Level.INFO, uid, "core-connect-success", "WEBRTC");
            }

            @Override
            public void onIceDisconnected() {
                TGLog.i(TAG, "[onIceDisconnected]");
                // The teardown runs 1000 ms later on the UI thread: it reports state 13, stops the
                // reader thread, and closes the session unless an outside listener is registered.
                int delayms = 1000;
                TGThreadPool.executeOnUiThreadDelayed(() -> {
                    connectionState = 13;
                    TGLog.i(TAG, "[onIceDisconnected] connectionState " + connectionState);
                    receiveUpdateConnectStates(connectionState);
                    quitThread(false);
                    if (!hasOutSideListener()) {
                        sessionClose();
                    }
                }, delayms);
                ConsoleEvents.enqueue(ConsoleEvents.Level.INFO, uid, "webrtc_connect_step",
                        "[ICE连接已断开]");
            }

            @Override
            public void onIceClosed(String id) {
                TGLog.i(TAG, "onIceClosed ");
                onWebrtcIceClosed(id);
                ConsoleEvents.enqueue(ConsoleEvents.Level.INFO, uid, "webrtc_connect_step",
                        "[ICE连接已关闭] " + "offerId = " + id);
            }

            @Override
            public void onCmdConnected() {
                TGLog.i(TAG, "onCmdConnected");
                // Status 2 is the only value that startConnect treats as success.
                webrtcBuffer.updateStatus(2);
                // State 8 is what startConnect sets on failure, so a command channel that opens
                // after the wait still sends the password and completes the login.
                if (connectionState == 8
                        || connectionState == 3) {
                    connectedWithSendPwd();

                }
            }

            @Override
            public void onMessage(String peerId, String type, JSONObject payload) {
                TGLog.i(getTag(), uid + " PeerListener onMessage peerId :" + peerId
                        + " type:" + type + " " + payload.toString());
                // Offers and candidates raised by the peer go out through sendMessage for
                // signaling.
                sendMessage(type, payload);
            }

            @Override
            public void onThrowable(Throwable throwable) {
                WebrtcCamera.this.onThrowable(throwable);
                ConsoleEvents.enqueue(ConsoleEvents.Level.INFO, uid, "webrtc_connect_step",
                        "[ICE出现异常] " + throwable);
            }
        };
    }

    /**
     * 添加ice服务器 并取消回源ip
     *
     * @param iceServer ice 对象
     */
    private void addIceServer(String iceServer) {
        try {
            if (TextUtils.isEmpty(iceServer)) {
                return;
            }
            JSONArray jsonObject = new JSONArray(iceServer);
            for (int i = 0; i < jsonObject.length(); i++) {
                JSONObject object = jsonObject.getJSONObject(i);
                if (object != null) {
                    String iceType = "stun";
                    int isTrun = object.optInt("is_turn");
                    String port = object.optString("port");
                    String ip = object.optString("ip");
                    String user = object.optString("user");
                    String pass = object.optString("pass");
                    if (TextUtils.isEmpty(port) || TextUtils.isEmpty(port) || TextUtils.isEmpty(ip)) {
                        continue;
                    }
                    // 内网ip和网关ip不使用
                    final Context context = GlobalApplicationContext.application().getApplicationContext();
                    // Internal and gateway addresses are skipped, so only externally reachable
                    // servers enter the list.
                    if(NetworkUtil.isInternalIp(ip)!=false)
                    {
                        TGLog.i(TAG, "ip is local ip "+ip);
                        continue;
                    }
                    if(NetworkUtil.isGatewayIp(ip,context)!=false)
                    {
                        TGLog.i(TAG, "ip is gateway ip "+ip);
                        continue;
                    }
                    if (isTrun == 1) {
                        iceType = "turn";
                    }
                    String url = String.format("%s:%s:%s", iceType, ip, port);
                    TGLog.d(TAG, url + " use:" + user);
                    // The list is filled only here, from the constructor, so every peer connection
                    // uses the same servers.
                    iceServers.add(new PeerConnection.IceServer(url, user, pass));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void handleOnMessage(String type, JSONObject payload) {
        // Without an offerId nothing runs, which covers messages arriving after sessionRtcClose.
        if (TextUtils.isEmpty(offerId)) {
            return;
        }
        try {
            Peer peer = peers.get(offerId);
            if (peer == null) {
                TGLog.i(TAG, "handleOnMessage peer is null " + "startLiveShow "+ videoHandlerMap);
                // Lazily creates the peer for the current offerId; the peer is also the observer
                // of its own PeerConnection.
                peer = new Peer(offerId, peerListener, this);
                peer.setPeerConnection(peerConnection(peer));
                peers.put(offerId, peer);
            }
            /**
             * Command抽象类 用于处理offer answer等命令
             */
            Command command = commandFactory.get(type);
            if (command != null) {
                command.execute(peer, payload, this);
            }
            if (TextUtils.equals("offer", type)) {
                handler.removeCallbacksAndMessages(null);
            }
        } catch (Exception e) {
            // Every exception is logged and swallowed, so a failed command leaves the peer in the
            // map.
            TGLog.e(TAG, "handleOnMessage Exception type:" + type + " payload:" + e.getMessage());
        }
    }

    public PeerConnection peerConnection(PeerConnection.Observer observer) {
        // Built from the iceServers collected in the constructor.
        PeerConnection.RTCConfiguration rtcConfiguration = new PeerConnection.RTCConfiguration(iceServers);
        /**
         * 是否禁用IPv6地址
         */
        rtcConfiguration.disableIpv6 = true;
        // IPv6 is disabled in general and on Wi-Fi, which matches the IPv6 candidate filter in
        // sendMessage.
        rtcConfiguration.disableIPv6OnWifi = true;
        PeerConnection pc = factory.createPeerConnection(rtcConfiguration, observer);
        if (pc == null) {
            TGLog.i(TAG, "createPeerConnection failed");
            return null;
        }

        return pc;
    }

    /**
     * Wraps the payload in the signaling envelope: from is the user id, to is the device uid, and
     * type is "webrtc". Only "offer" and "candidate" are sent; other types are dropped.
     */
    private void sendMessage(String type, JSONObject payload) {
        if (payload == null) {
            return;
        }
        try {
            JSONObject message = new JSONObject();
            message.put("from", name);
            message.put("to", uid);

            if (TextUtils.equals(type, "offer")) {
                payload.put("type", "call");
                // Encoded the same way receivedMessage decodes answers; the SDP moves from "sdp"
                // to "offer", and the type becomes "call".
                String base = Base64.encodeToString(payload.optString("sdp").getBytes(), Base64.NO_WRAP);
                payload.remove("sdp");
                payload.put("offer", base);
                payload.put("id", offerId);
                payload.put("use_dtls", 0);
                Log.i(TAG, payload.toString());
                message.put("type", "webrtc");
                message.put("message", payload);

                rtcSend(message.toString());

                uploadLog("offer", name, uid);

            } else if (TextUtils.equals(type, "candidate")) {
                String data = payload.toString();
                //过滤IPv6
                if (StringUtils.isIPV6Format(data)) {
                    return;
                }

                // 非中继打洞，且是NB设备，则抛弃ICE 消息
                if (!StringUtils.isRelay(data) && isSimDevice()) {
                    return;
                }
                message.put("type", "webrtc");
                //---发送candidate
                payload.put("type", type);
                payload.put("id", offerId);
                message.put("message", payload);
                rtcSend(message.toString());
                uploadLog("app_" + type, name, uid);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 是否是NB之类的设备
     *
     * @return true： 有sim标识 false：其他
     */
    private boolean isSimDevice() {
        // Case-insensitive substring test; for example, a type of "4G-SIM" yields true.
        if (TextUtils.isEmpty(getDevice_type())) {
            return false;
        } else {
            return getDevice_type().toLowerCase().contains("sim");
        }
    }

    private void rtcSend(String message) {
        // Every signaling send is posted to the UI thread, passing the inherited enableLanSearch
        // flag.
        TGThreadPool.executeOnUiThread(() -> RtcIProcess.getInstance().sendMessage(message, enableLanSearch));
    }

    @Override
    public void sessionClose() {
        sessionRtcClose();
    }

    @Override
    public void sessionForceClose() {
        sessionRtcClose();
    }

    private void sessionRtcClose() {
        // Closes all peers and nulls offerId, so getPeer returns null and later signaling for the
        // old offer does nothing.
        sessionID = -1;
        TGLog.trace("sessionRtcClose");
        clearOldIceConnect();
        offerId = null;
        TGLog.i(TAG, "removeRtcIProcessListener " + uid);
    }

    @Override
    public void startConnect() {
        uiHandlerForTimeoutNotify.removeCallbacksAndMessages(null);
        webrtcBuffer.clear();
        handler.removeCallbacksAndMessages(null);
        TGLog.i(TAG, "startConnect isLPReconnect " + isLPReconnect);
        TGLog.i(TAG, "startConnect isSocketConneted " + isSocketConneted);
        TGLog.i(TAG, "startConnect connectionState " + connectionState);
        startMS = System.currentTimeMillis();
        isConnectAction = true;
        hasConnected = false;
        initPeerConnection();

        // Stops when the websocket is down; receivedEvent restarts the attempt on the next
        // "connect".
        if (isSocketDisconnetedDelay()) {
            ConsoleEvents.enqueue(ConsoleEvents.Level.INFO, uid, "webrtc_connect_step",
                    "连接终止，因为长连接未就位");
            return;
        }
        TGLog.i(getTag(), uid + " startConnect>> " + connectionState);
        ConsoleEvents.enqueue(ConsoleEvents.Level.INFO, uid, "webrtc_connect_step",
                "等待设备的\"answer\"消息...");

        // Example: if the answer arrives after 2 s, this returns 17 and the second wait begins.
        // With no answer, the status is not 2 and the failure branch runs.
        int status = webrtcBuffer.getRtcStatus(8000);
        TGLog.i(TAG, "[startConnect] got first status = " + status);
        if (status == RTC_SUCCESSFUL) {
            ConsoleEvents.enqueue(ConsoleEvents.Level.NOTICE, uid, "webrtc_connect_step",
                    "已经收到设备的\"answer\"消息，等待底层建立连接");
            TGLog.i(TAG, "[startConnect] waiting for next status ...");
            status = webrtcBuffer.getRtcStatus(6000);
            TGLog.i(TAG, "[startConnect] got second status = " + status);
            TGLog.i(getTag(), uid + " startConnect>> waiting  create offer " + connectionState);
        } else {
            ConsoleEvents.enqueue(ConsoleEvents.Level.NOTICE, uid, "webrtc_connect_step",
                    "未收到设备的\"answer\"消息，设备可能不在线、或者发生其他异常！");
        }

        Peer peer = getPeer();
        HashMap<String, String> param = new HashMap<>();
        param.put("offer_id", offerId);
        param.put("user_id", name);
        param.put("p2pType", "webrtc");

        // Records the local candidate type and both addresses for the reports below, whatever the
        // outcome.
        if (peer != null) {
            mode = peer.getLocal().getCandidateType();
            myWanIP = peer.getLocal().getConnectionAddress();
            remoteIp = peer.getRemote().getConnectionAddress();
        }

        ConsoleEvents.enqueue(ConsoleEvents.Level.INFO, uid, "framework-connect-session-id", WebrtcStatusMapping.readable(offerId, status));

        Statistics.INSTANCE.create("client_device_connect", "设备连接细节").deviceId(uid).ext("WEBRTC1 连接返回的结果：" + WebrtcStatusMapping.readable(offerId, status)).enqueue();

        if (status == 2) {
            ConsoleEvents.enqueue(ConsoleEvents.Level.INFO, uid, "core-connect-success", mode + ", Webrtc");
            // The value 1 makes onWebrtcIceClosed delete this peer if ICE later closes.
            sessionID = 1;
            uploadP2pConnected(param);
            connectedWithSendPwd();
            isConnectAction = false;
            hasConnected = true;
        } else {
            sessionID = -1;
            if (peer != null) {
                param.put("connect_detail", peer.getPeerConnectionDetail());
            }
            uploadP2pFailed("p2p_connect", param);
            TGLog.i(getTag(), uid + " CONNECTION_STATE_CONNECT_FAILED>>");
            // Reports 8 and then -100 at once, and 13 after 3000 ms unless a new startConnect
            // cancels it first.
            connectionState = 8;
            receiveUpdateConnectStates(connectionState);
            receiveUpdateConnectStates(-100);
            uiHandlerForTimeoutNotify.postDelayed(() -> {
                TGLog.i(TAG, "[startConnect] notify delayed CONNECTION_STATE_SESSION_CLOSED_TIMEOUT");
                receiveUpdateConnectStates(13);
            }, 3000);
        }

    }

    /**
     * Starts the command reader thread if it is not running and then sends the password. mode is
     * rewritten as "local - remote" candidate types.
     */
    private void connectedWithSendPwd() {
        TGLog.i(getTag(), uid + " CONNECTION_STATE_CONNECTED>>");
        if (!isRunningRecvIOCtrlThread) {
            createIOCtrlThread();
        }
        sendPwd();

        Peer peer = getPeer();
        if (peer != null) {
            mode = peer.getLocal().getCandidateType() + " - " + peer.getRemote().getCandidateType();
            myWanIP = peer.getLocal().getConnectionAddress();
            remoteIp = peer.getRemote().getConnectionAddress();
        }
    }

    public WebrtcCamera(String userId, String uid, String deviceName, String checkPwd, String iceServer) {
        super(uid, "", deviceName, checkPwd);
        name = userId;
        // ICE servers are parsed once here, before any peer connection is created.
        addIceServer(iceServer);
        commandFactory = new Commands();
        factory = WebRtcManager.getInstance().getPeerConnectionFactory();
        TGLog.i(TAG, "WebrtcCamera constructor enableLanSearch");
        // Registration with the signaling process happens later on the UI thread, keyed by the
        // device uid.
        TGThreadPool.executeOnUiThread(() -> RtcIProcess.getInstance().addRtcIProcessListener(uid, this));
        peerListener = peerListener();

    }

    @Override
    public void sendAudioData(byte[] encoudeBuffer, int realBufferSize, int audioFlag) {
        if ((new int[1])[0] < 1024 * 256) {
            // The encoded audio is packed as a G711a frame and sent only while a peer exists for
            // the current offerId; otherwise it is dropped.
            byte[] frameInfo = audioPacketG711aFrame(encoudeBuffer, realBufferSize, audioFlag);
            Peer peer = getPeer();
            if (peer != null) {
                webrtcBuffer.sendAudio(peer, frameInfo);
            }
        }
    }

    @Override
    public boolean sendVideoFrame(byte[] frame) {
        if ((new int[1])[0] < 1024 * 256) {
            // Returns true only when a peer exists to send the frame through.
            Peer peer = getPeer();
            if (peer != null) {
                webrtcBuffer.sendAudio(peer, frame);
                return true;
            }
        }
        return false;
    }

    /**
     * 获取当前 offerId 对应的 peer
     *
     * @return peer
     */
    private Peer getPeer() {
        // Null whenever no attempt is active or sessionRtcClose has run.
        if (TextUtils.isEmpty(offerId)) {
            return null;
        }
        return peers.get(offerId);
    }

    @Override
    public void startSpeaking() {
        // Set before super.startSpeaking() runs, so the inherited code uses channel 5.
        chIndexForSendAudio = 5;
        super.startSpeaking();
        TGLog.i(TAG, "Speaking start");
    }


    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public byte[] readP2PData(byte channel, int len) {
        byte[] data;
        if (channel == 0) {
            data = webrtcBuffer.readCmd(2000);
        } else {
            data = webrtcBuffer.readFrameData(channel, 1000);
        }
        if (data != null) {
            sessionTimeOutFixed();
            return data;
        }
        checkP2pSessionTimeOut();
        return data;
    }


    @Override
    public int sendIOCtrl(IOCtrlMsg ioCtrlMsg) {
        // Packs the message with sendIOCtrlPaket and sends it on the command path; returns 0 when
        // there is no peer.
        Peer peer = getPeer();
        Log.i(TAG, "sendIOCtrl");
        if (peer != null) {
            byte[] data = sendIOCtrlPaket(ioCtrlMsg);

            return webrtcBuffer.sendCmd(peer, data);
        }
        return 0;

    }

    @Override
    public int recvIOCtrlFromDeviceHandle() {
        TGLog.i(getTag(), getTag() + " uuid:%s [recvIOCtrlFromDeviceHandle] ", uid);
        // Layout: a 4-byte little-endian type, a 4-byte little-endian length, then the body. For
        // example, 20 bytes with a length of 12 yield a 12-byte body; any size mismatch is
        // dropped. Always returns 0.
        byte[] headBuffers = webrtcBuffer.readCmd(2000);
        // Data read after the reader thread has stopped is discarded.
        if (!isRunningRecvIOCtrlThread) {
            return 0;

        }
        if (headBuffers != null) {
            if (headBuffers.length < 8) {
                return 0;
            }

            final int ioCtrlType = Packet.byteArrayToInt_Little(headBuffers, 0);
            final int headlen = Packet.byteArrayToInt_Little(headBuffers, 4);

            if (headlen <= 0) {
                return 0;
            }
            if (headBuffers.length == (headlen + 8)) {
                final byte[] readBuffers = new byte[headlen];
                System.arraycopy(headBuffers, 8, readBuffers, 0, headlen);
                recvIOCtrlFromDeviceContentHandle(ioCtrlType, readBuffers);
            }
            return 0;
        }
        return 0;


    }

    @Override
    public void onRevCmdData(byte[] data) {
        // Incoming command bytes from the peer are queued for readCmd.
        webrtcBuffer.revCmdData(data);
    }

    @Override
    public void OnRevAVFrame(int chn, byte[] data) {
        // Incoming frames are queued per channel for readFrameData.
        webrtcBuffer.revAVFrame(chn, data);
    }

    private boolean isPeerConnectionConnected() {
        Peer peer = getPeer();
        if (peer != null) {
            return peer.isConnected();
        }
        return false;
    }

    /**
     * Closes the data channel, then the PeerConnection: inline on the "thread_p2p_connect" thread,
     * otherwise on executorService. With isDel set, the map entry is removed and webrtcBuffer is
     * cleared, even if no peer existed.
     */
    private void removePeer(String id, boolean isDel) {

        Peer peer = peers.get(id);
        if (peer != null) {
            String name = Thread.currentThread().getName();
            TGLog.i(getTag(), uid + " %s peerConnection close %s", id, name);

            PeerConnection peerConnection = peer.getPeerConnection();
            peer.closeChannel();
            if (peerConnection != null) {
                if (TextUtils.equals("thread_p2p_connect", name)) {
                    peerConnectionClose(peerConnection);
                } else {
                    executorService.execute(() -> peerConnectionClose(peerConnection));
                }
            }
            if (isDel) {
                peers.remove(id);
            }
        }
        if (isDel) {
            webrtcBuffer.clear();
        }
    }

    private void removePeer(String id) {
        removePeer(id, true);
    }

    private void peerConnectionClose(PeerConnection peerConnection) {
        // Exceptions from close are logged and swallowed, so teardown continues.
        try {
            TGLog.i(TAG, peerConnection.toString() + " peerConnection close " + Thread.currentThread().getName());
            peerConnection.close();
        } catch (Exception e) {
            TGLog.i(getTag(), uid + " peerConnection close Exception");
        }
    }

    @Override
    public void disconnectInternal() {
        // State 3 is set before the inherited teardown, and isConnectAction is cleared after it,
        // so a later websocket "connect" event does not reconnect.
        connectionState = 3; //连接断开
        super.disconnectInternal();
        isConnectAction = false;
    }

    /**
     * Reports state 3 to listeners, runs the inherited teardown, then deletes the peer and clears
     * webrtcBuffer.
     */
    private void disconnectWithRemovePeer(String id) {
        connectionState = 3; //连接断开
        receiveUpdateConnectStates(connectionState);
        disconnectInternal();
        removePeer(id);
    }


}
