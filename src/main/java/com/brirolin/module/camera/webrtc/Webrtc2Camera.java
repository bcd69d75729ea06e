/*
 * Runs a WebRTC connection to a camera on top of the P2pCamera session model. startConnect makes a
 * fresh random webrtcID, builds its Peer through the "init" command, and blocks on webrtcBuffer
 * for status values: 17 is posted by receivedMessage when an answer arrives, and 2 by
 * onCmdConnected when the data channel opens. Signaling messages are filtered by id,
 * Base64-decoded and dispatched to Commands through handleOnMessage. Command and media bytes pass
 * through webrtcBuffer, where peer callbacks push data and readP2PData or
 * recvIOCtrlFromDeviceHandle pull it with timeouts. The peers map, keyed by webrtcID, is the
 * shared state that clearOldIceConnect and removePeer tear down.
 */
package com.brirolin.module.camera.webrtc;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.brirolin.base.toolkit.DateUtil;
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

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;

public class Webrtc2Camera extends P2pCamera implements ClientListener, RtcIProcessListener, OnWebrtcBufferCallback {
    public static final String TAG = "Webrtc2Camera";
    /**
     * Equals the status that receivedMessage posts for an "answer". startConnect compares its
     * first wait result against it.
     */
    public static final int RTC_SUCCESSFUL = 17;
    private String appId;
    /**
     * Key of the current Peer in peers and the id that incoming signaling must carry. It is
     * regenerated by initPeerConnection and nulled by sessionRtcClose.
     */
    public volatile String webrtcID;
    /**
     * Value returned by startCallV2, reported as "offer_id" and in the connection result text.
     */
    public volatile String offerId;
    private String webrtcv2Token;
    private Commands commandFactory;


    private PeerListener peerListener;

    /**
     * handleOnMessage creates at most one entry for each webrtcID value.
     */
    private ConcurrentHashMap<String, Peer> peers = new ConcurrentHashMap<>();

    private PeerConnectionFactory factory;

    /**
     * Starts empty in the constructor and is passed to every RTCConfiguration built by
     * peerConnection.
     */
    private LinkedList<PeerConnection.IceServer> iceServers;

    /**
     * Main-looper handler whose pending callbacks are dropped by startConnect and whenever an
     * "offer" message is handled.
     */
    private Handler handler;

    /**
     * The factory is read once here, so WebRtcManager.initSDK must already have run when a camera
     * is built.
     */
    public Webrtc2Camera(String appId, String uid, String deviceName, String checkPwd, String webrtcv2Token) {
        super(uid, "", deviceName, checkPwd);
        iceServers = new LinkedList<>();
        handler = new Handler(Looper.getMainLooper());
        this.appId = appId;
        this.webrtcv2Token = webrtcv2Token;
        commandFactory = new Commands();
        factory = WebRtcManager.getInstance().getPeerConnectionFactory();

        peerListener = new PeerListener() {
            @Override
            public void onIceConnected(String peerId) {
                TGLog.i(TAG, "[onIceConnected]");
                ConsoleEvents.enqueue(ConsoleEvents.Level.INFO, uid,
                        "webrtc_connect_step", "[ICE连接已建立] offerId = " + peerId);

                ConsoleEvents.enqueue(ConsoleEvents.Level.INFO, uid,
                        "core-connect-success", "WEBRTC");


            }

            @Override
            public void onIceDisconnected() {
                TGLog.i(TAG, "[onIceDisconnected]");

                // Handled 1000 ms later on the UI thread. It sets state 13, notifies listeners,
                // stops the IO thread, and closes the session only when there is no outside
                // listener.
                TGThreadPool.executeOnUiThreadDelayed(() -> {
                    connectionState = 13;

                    TGLog.i(TAG, "[onIceDisconnected] connectionState " + connectionState);
                    receiveUpdateConnectStates(connectionState);

                    quitThread(false);
                    if (!hasOutSideListener()) {
                        sessionClose();
                    }
                }, 1000);

                ConsoleEvents.enqueue(ConsoleEvents.Level.INFO, uid,
                        "webrtc_connect_step", "[ICE连接已断开]");


            }

            @Override
            public void onIceClosed(String peerId) {
                TGLog.i(TAG, "onIceClosed ");

                // Ignores ids other than the current webrtcID, so closing an old peer does not end
                // the new session.
                onWebrtcIceClosed(peerId);

                ConsoleEvents.enqueue(ConsoleEvents.Level.INFO, uid,
                        "webrtc_connect_step", "[ICE连接已关闭] offerId = " + peerId);

            }

            @Override
            public void onCmdConnected() {
                TGLog.i(TAG, "onCmdConnected");
                // Status 2 ends startConnect's second wait and is the only status it treats as
                // success.
                webrtcBuffer.updateStatus(2);
                // A data channel that opens after startConnect set state 8, or while in state 3,
                // starts the password handshake here, since startConnect's success branch is not
                // taken in that case.
                if (connectionState == 8 || connectionState == 3) {
                    connectedWithSendPwd();
                }
            }

            @Override
            public void onMessage(String peerId, String type, JSONObject payload) {
                TGLog.i(getTag(), uid + " PeerListener onMessage peerId :" + peerId + " type:" + type + " " + payload.toString());
            }

            @Override
            public void onThrowable(Throwable t) {
                Webrtc2Camera.this.onThrowable(t);

                ConsoleEvents.enqueue(ConsoleEvents.Level.INFO, uid,
                        "webrtc_connect_step", "[ICE出现异常] " + t);


            }
        };
    }


    private final int CONNECTION_STATE_CREATE_OFFER = 16;
    private final int CONNECTION_STATE_ANSWER = 17;

    /**
     * Runs only for the current webrtcID. It stops the IO thread, drops every peer, marks the
     * session closed and empties buffered data.
     */
    public final void onWebrtcIceClosed(String peewrID) {
        if (!TextUtils.equals(webrtcID, peewrID)) {
            return;
        }
        quitThread(true);
        // sessionID is above 0 only after startConnect succeeded (it sets 1). Only then is the
        // peer removed with deletion and a buffer clear, before the remaining peers are closed.
        if (sessionID > 0) {
            removePeer(webrtcID);
        }
        sessionID = -1;
        clearOldIceConnect();
        webrtcBuffer.clear();
    }

    /**
     * Closes each peer with isDel false, then drops it through the iterator. The map ends empty
     * without webrtcBuffer being cleared once per peer.
     */
    public final void clearOldIceConnect() {
        TGLog.trace("clearOldIceConnect");
        Iterator<Map.Entry<String, Peer>> it = peers.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Peer> item = it.next();
            String peerId = item.getKey();
            TGLog.i(TAG, "peerId " + peerId);
            removePeer(peerId, false);
            it.remove();
        }
    }

    /**
     * Lazily builds the Peer for the current webrtcID, with the Peer itself as the PeerConnection
     * observer, then runs the Command registered for the type. initPeerConnection calls it with
     * "init" and a null payload.
     */
    public final void handleOnMessage(String type, JSONObject payload) {
        if (TextUtils.isEmpty(webrtcID)) {
            return;
        }
        try {
            Peer peer = peers.get(webrtcID);
            if (peer == null) {
                peer = new Peer(webrtcID, peerListener, this);
                peer.setPeerConnection(peerConnection(peer));
                peers.put(webrtcID, peer);
            }
            Command command = commandFactory.get(type);
            if (command != null) {
                command.execute(peer, payload, this);
            }
            // An offer cancels pending callbacks on the main-looper handler.
            if (TextUtils.equals("offer", type)) {
                handler.removeCallbacksAndMessages(null);
            }
        } catch (Exception e) {
            TGLog.e(TAG, "handleOnMessage Exception type:" + type);
        }
    }

    @Override
    public void onRemovePeer(String peerId) {
        // Ignores the peerId argument and always tears down the current webrtcID.
        disconnectWithRemovePeer(webrtcID);
    }

    @Override
    public void onInitializingCall(Peer peer) {
        if (peer != null) {
            int debug_mode = 0;
            // startCallV2 starts the call and returns the id stored in offerId. The debug mode is
            // fixed at 0.
            offerId = peer.getPeerConnection().startCallV2(webrtcv2Token, appId, uid, 0, debug_mode);
            TGLog.i(TAG, "onInitializingCall " + offerId);

        }
    }


    @Override
    public void onCall(String peerId) {
    }

    @Override
    public void onThrowable(Throwable throwable) {
    }


    private boolean hasConnected = false;

    /**
     * Case-insensitive substring test; an empty or null device type gives false.
     */
    public final boolean isSimDevice() {
        if (TextUtils.isEmpty(getDevice_type())) {
            return false;
        }
        return getDevice_type().toLowerCase().contains("sim");
    }


    @Override
    public void sessionClose() {
        sessionRtcClose();
    }

    @Override
    public void sessionForceClose() {
        sessionRtcClose();
    }

    /**
     * Shared by normal and forced close. Nulling webrtcID after the peers are cleared makes
     * getPeer return null, and makes receivedMessage drop messages, since an id read with
     * optString is never null.
     */
    public final void sessionRtcClose() {
        sessionID = -1;
        TGLog.trace("sessionRtcClose");

        clearOldIceConnect();
        webrtcID = null;
    }

    /**
     * Blocks the calling thread for up to 24 s in total: up to 18 s for the first status, plus up
     * to 6 s more if that status is 17.
     */
    @Override
    public void startConnect() {
        // Cancels a still-pending state-13 notice from a previous failure and drops stale
        // statuses, so they cannot satisfy the new waits.
        uiHandlerForTimeoutNotify.removeCallbacksAndMessages(null);
        webrtcBuffer.clear();
        handler.removeCallbacksAndMessages(null);
        TGLog.i(TAG, "startConnect isLPReconnect " + isLPReconnect);
        TGLog.i(TAG, "startConnect isSocketConneted " + isSocketConneted);
        TGLog.i(TAG, "startConnect connectionState " + connectionState);
        startMS = System.currentTimeMillis();
        isConnectAction = true;
        initPeerConnection();
        TGLog.i(getTag(), uid + " startConnect>> " + connectionState);
        // For example, an answer after 3 s returns 17, and a data channel opening 2 s later
        // returns 2 from the second wait, which takes the success branch. Any other final status
        // goes to the failure branch.
        int status = webrtcBuffer.getRtcStatus(18 * 1000);
        TGLog.i(TAG, "[startConnect] got first status = " + status);

        // 收到设备返回的answer消息了
        if (status == RTC_SUCCESSFUL) {
            ConsoleEvents.enqueue(ConsoleEvents.Level.NOTICE,
                    uid, "webrtc_connect_step", "已经收到设备的\"answer\"消息，等待底层建立连接");
            TGLog.i(TAG, "[startConnect] waiting for next status ...");
            status = webrtcBuffer.getRtcStatus(6 * 1000);
            TGLog.i(TAG, "[startConnect] got second status = " + status);
            TGLog.i(getTag(), uid + " startConnect>> waiting  create offer " + connectionState);
        } else {
            ConsoleEvents.enqueue(ConsoleEvents.Level.NOTICE,
                    uid, "webrtc_connect_step", "未收到设备的\"answer\"消息，设备可能不在线、或者发生其他异常！");
        }

        Peer peer = getPeer();
        HashMap<String, String> map = new HashMap<>();
        map.put("offer_id", offerId);
        map.put("p2pType", "webrtc2");
        map.put("connect_type", "webrtc2");
        if (peer != null) {
            // Combined "local - remote" candidate types are reported in core-connect-success
            // before connectedWithSendPwd replaces mode with the local type alone.
            mode = peer.getLocal().getCandidateType() + " - " + peer.getRemote().getCandidateType();
            myWanIP = peer.getLocal().getConnectionAddress();
            remoteIp = peer.getRemote().getConnectionAddress();
        }

        ConsoleEvents.Level level = ConsoleEvents.Level.INFO;
        ConsoleEvents.enqueue(level, uid, "framework-connect-session-id", WebrtcStatusMapping.readable(offerId, status));
        Statistics.INSTANCE.create("client_device_connect", "设备连接细节")
                .deviceId(uid)
                .ext("WEBRTC2 连接返回的结果：" + WebrtcStatusMapping.readable(offerId, status))
                .enqueue();
        if (status == 2) {
            // A positive sessionID is what lets onWebrtcIceClosed remove the peer with deletion.
            sessionID = 1;
            ConsoleEvents.enqueue(level,
                    uid,
                    "core-connect-success",
                    mode + ", Webrtcv2");

            uploadP2pConnected(map);
            connectedWithSendPwd();
            isConnectAction = false;
            // Only after this is set does a websocket "disconnect" event tear down the connection.
            hasConnected = true;
        } else {
            sessionID = -1;
            if (peer != null) {
                map.put("connect_detail", peer.getPeerConnectionDetail());
            }
            uploadP2pFailed("p2p_connect", map);
            TGLog.i(getTag(), uid + " CONNECTION_STATE_CONNECT_FAILED>>");
            // On failure, listeners receive 8 and then -100 at once, and 13 after 3000 ms unless
            // the next startConnect cancels it first.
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
     * Can run from both startConnect and onCmdConnected. The isRunningRecvIOCtrlThread check keeps
     * a second receive thread from starting, but the password is sent on each call.
     */
    public final void connectedWithSendPwd() {
        TGLog.i(getTag(), uid + " CONNECTION_STATE_CONNECTED>>");
        if (!isRunningRecvIOCtrlThread) {
            createIOCtrlThread();
        }
        sendPwd();

        Peer peer = getPeer();
        if (peer != null) {
            mode = peer.getLocal().getCandidateType();
            myWanIP = peer.getLocal().getConnectionAddress();
            remoteIp = peer.getRemote().getConnectionAddress();
        }
    }


    @Override
    public void sendAudioData(byte[] buf, int size, int audioFlag) {
        int[] bufferSize = new int[1];
        if (bufferSize[0] < 262144) {
            byte[] frameInfo = audioPacketG711aFrame(buf, size, audioFlag);
            Peer peer = getPeer();
            if (peer != null) {
                webrtcBuffer.sendAudio(peer, frameInfo);
            }
        }
    }

    @Override
    public boolean sendVideoFrame(byte[] videoFrame) {
        int[] bufferSize = new int[1];
        if (bufferSize[0] >= 262144) {
            return false;
        }
        Peer peer = getPeer();
        if (peer != null) {
            webrtcBuffer.sendAudio(peer, videoFrame);
            return true;
        }
        return false;
    }

    /**
     * Returns null when no webrtcID is set or its peer has not been created yet.
     */
    public final Peer getPeer() {
        if (TextUtils.isEmpty(webrtcID)) {
            return null;
        }
        return peers.get(webrtcID);
    }

    @Override
    public void startSpeaking() {
        // Set before super.startSpeaking so the channel index is already in place when the base
        // class runs.
        chIndexForSendAudio = 5;
        super.startSpeaking();
        TGLog.i(TAG, "Speaking start");

    }


    /**
     * Stops the IO thread if a peer is still connected, closes all peers, then makes a new
     * 12-character id, so late messages for the old id are filtered out.
     */
    public void initPeerConnection() {
        TGLog.i(getTag(), uid + " initPeerConnection " + Thread.currentThread().getName());
        if (isPeerConnectionConnected()) {
            connectionState = 3;
            quitThread(true);
        }
        clearOldIceConnect();
        connectionState = 1;
        // Logs the outgoing webrtcID, since it is replaced on the next step.
        ConsoleEvents.enqueue(ConsoleEvents.Level.INFO, uid, "webrtc_connect_step",
                "初始化, offerId=" + webrtcID);
        webrtcID = StringUtils.getRandomStr(12);
        // The "init" command builds the new Peer; onInitializingCall then starts the call.
        handleOnMessage("init", null);
    }


    @Override
    public String getTag() {
        return TAG;
    }

    private final Handler uiHandlerForTimeoutNotify = new Handler(Looper.getMainLooper());
    private boolean isSocketConneted = false;
    private boolean isConnectAction = false;

    public final boolean isSocketDisconnetedDelay() {
        return true;
    }

    private long startMS;

    @Override
    public void receivedEvent(String event) {
        TGLog.i(getTag(), uid + " Websocket receivedEvent " + event);
        switch (event) {
            case "connect":
                ConsoleEvents.enqueue(ConsoleEvents.Level.INFO, uid, "webrtc_connect_step", "长连接状态回调：已连接");

                isSocketConneted = true;
                TGLog.i(TAG, "receivedEvent hasConnected " + hasConnected);
                TGLog.i(TAG, "receivedEvent isPeerConnectionConnected " + isPeerConnectionConnected());
                TGLog.i(TAG, "receivedEvent connectionState  " + connectionState);

                if (!isConnectAction || isPeerConnectionConnected()) {
                    return;
                }
                connectionState = 3;
                connect();
                break;
            case "disconnect":
                ConsoleEvents.enqueue(ConsoleEvents.Level.INFO, uid, "webrtc_connect_step", "长连接状态回调：断开了！");
                isSocketConneted = false;

                TGLog.i(TAG, "receivedEvent hasConnected " + hasConnected);

                if (!hasConnected) {
                    return;
                }

                TGLog.i(TAG, "receivedEvent disconnect ");


                onWebrtcIceClosed(webrtcID);

                break;
            default:
                isSocketConneted = false;
        }
    }

    public final boolean isPeerConnectionConnected() {
        Peer peer = getPeer();
        if (peer != null) {
            return peer.isConnected();
        }

        return false;
    }

    @Override
    public void receivedMessage(JSONObject data) throws JSONException {
        Log.i(TAG, data.toString());
        String to = data.optString("to");
        String from = data.optString("from");
        String message = data.optString("message");
        JSONObject playload = new JSONObject(message);
        String type = playload.optString("type");
        String id = playload.optString("id");
        if (TextUtils.isEmpty(type) || !TextUtils.equals(id, webrtcID)) {
            return;
        }

        if (TextUtils.equals(type, "answer")) {
            String sdp = playload.optString("sdp");
            // The answer SDP arrives Base64-encoded. It is decoded in place, and status 17 is
            // posted for startConnect's first wait.
            sdp = new String(Base64.decode(sdp, Base64.NO_WRAP));
            playload.put("sdp", sdp);
            webrtcBuffer.updateStatus(17);
            uploadLog(type, from, to);
        } else if (TextUtils.equals(type, "candidate")) {
            String sdp = playload.optString("sdp");
            sdp = new String(Base64.decode(sdp, Base64.NO_WRAP));
            // For a candidate, the decoded text is itself a JSON object and replaces the whole
            // payload passed on to the command.
            playload = new JSONObject(sdp);
            uploadLog("device_" + type, from, to);
        }

        TGLog.i(TAG, "playload》》： " + playload.toString());

        handleOnMessage(type, playload);
    }

    public final void uploadLog(String type, String from, String to) {
        BizLogWrapper.uploadLogN("p2p_connect", String.format("type:%s,to:%s,time:%s from:%s,id:%s",
                type, to, DateUtil.getCurrentTime(), from, webrtcID));
    }


    /**
     * Builds a PeerConnection on the captured factory with the current iceServers. IPv6 is
     * disabled both generally and on Wi-Fi.
     */
    public PeerConnection peerConnection(PeerConnection.Observer observer) {
        PeerConnection.RTCConfiguration rtcConfig =
                new PeerConnection.RTCConfiguration(iceServers);
        rtcConfig.disableIpv6 = true;
        rtcConfig.disableIPv6OnWifi = true;
        PeerConnection pc = factory.createPeerConnection(rtcConfig, observer);
        return pc;
    }

    /**
     * Closes the data channel, then the PeerConnection. With isDel, the map entry is dropped and
     * webrtcBuffer is cleared even when no peer exists for the id.
     */
    public final void removePeer(String peerId, boolean isDel) {
        Peer peer = peers.get(peerId);
        if (peer != null) {
            String threadName = Thread.currentThread().getName();
            TGLog.i(getTag(), uid + " %s peerConnection close %s", peerId, threadName);
            PeerConnection peerConnection = peer.getPeerConnection();
            peer.closeChannel();
            if (peerConnection != null) {
                // The close runs inline only on the thread named "thread_p2p_connect". Any other
                // caller hands it to executorService and returns.
                if (TextUtils.equals("thread_p2p_connect", threadName)) {
                    peerConnectionClose(peerConnection);
                } else {
                    executorService.execute(() -> {
                        peerConnectionClose(peerConnection);
                    });
                }

            }
            if (isDel) {
                peers.remove(peerId);
            }
        }
        if (isDel) {
            webrtcBuffer.clear();
        }
    }

    public final void removePeer(String peerId) {
        removePeer(peerId, true);
    }

    /**
     * Close failures are logged and swallowed so that teardown continues.
     */
    public final void peerConnectionClose(PeerConnection pc) {
        try {
            TGLog.i(TAG, pc.toString() + " peerConnection close " + Thread.currentThread().getName());
            pc.close();
        } catch (Exception e) {
            TGLog.i(getTag(), uid + " peerConnection close Exception");
        }
    }

    @Override
    public void disconnectInternal() {
        connectionState = 3;
        super.disconnectInternal();
        isConnectAction = false;

    }

    /**
     * Tells listeners about state 3 before disconnecting, then deletes the peer and clears
     * buffered data.
     */
    public final void disconnectWithRemovePeer(String peerId) {
        connectionState = 3;
        receiveUpdateConnectStates(3);
        disconnectInternal();
        removePeer(peerId);
    }


    /**
     * Carries connection status values as well as command and media bytes between the WebRTC
     * callbacks and the reading threads.
     */
    private WebrtcBuffer webrtcBuffer = new WebrtcBuffer();

    @Override
    public void onRevCmdData(byte[] buffers) {
        webrtcBuffer.revCmdData(buffers);
    }

    @Override
    public void OnRevAVFrame(int chIndex, byte[] buffers) {
        webrtcBuffer.revAVFrame(chIndex, buffers);
    }


    @Override
    public byte[] readP2PData(byte chIndex, int timeout) {
        byte[] buffers;
        if (chIndex == 0) {
            buffers = webrtcBuffer.readCmd(2000);
        } else {
            buffers = webrtcBuffer.readFrameData(chIndex, 1000);
        }
        if (buffers != null) {
            sessionTimeOutFixed();
            return buffers;
        }
        checkP2pSessionTimeOut();
        return buffers;
    }

    @Override
    public int sendIOCtrl(IOCtrlMsg ioCtrlMsg) {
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
        byte[] headBuffers = webrtcBuffer.readCmd(2000);
        if (!isRunningRecvIOCtrlThread) {
            return 0;
        }
        if (headBuffers == null || headBuffers.length < 8) {
            return 0;
        }
        int ioCtrlType = Packet.byteArrayToInt_Little(headBuffers, 0);
        int ioDataSize = Packet.byteArrayToInt_Little(headBuffers, 4);
        if (ioDataSize <= 0) {
            return 0;
        }
        if (headBuffers.length != ioDataSize + 8) {
            return 0;
        }
        byte[] buffers = new byte[ioDataSize];
        System.arraycopy(headBuffers, 8, buffers, 0, ioDataSize);
        recvIOCtrlFromDeviceContentHandle(ioCtrlType, buffers);
        return 0;
    }

}
