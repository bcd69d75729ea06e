/*
 * Wraps one WebRTC peer connection to a camera and acts as both its SDP observer and its
 * connection observer. Locally created SDP and ICE candidates are forwarded to the PeerListener as
 * JSON messages, and ICE state changes are reported to it. setPeerConnection must come first: it
 * opens data channels 0 to 6, where channel 0 carries commands and fires onCmdConnected once open,
 * and the other channels deliver frames to the buffer callback. Connection events accumulate in a
 * shared StringBuilder that each successful SDP creation clears. closeChannel tears the channels
 * down under dataChannelLock.
 */
package com.brirolin.module.camera.webrtc;

import android.util.SparseArray;

import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.core.camera.base.tookit.ConsoleEvents;
import com.brirolin.module.camera.webrtc.utils.IceCandidateParser;
import com.tg.appcommon.android.TGLog;

import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.CandidatePairChangeEvent;
import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.IceCandidateErrorEvent;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.RtpReceiver;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

public class Peer implements SdpObserver, PeerConnection.Observer {
    public static final String TAG = "WebrtcCamera_Peer";

    /**
     * Read at message time rather than captured, so it can be replaced after the channels exist;
     * while it is null, incoming data is logged and dropped.
     */
    public OnWebrtcBufferCallback callback;
    public final String id;
    public final PeerListener peerListener;
    /**
     * Keyed by channel number; entries are added in createDataChannel and removed in
     * dataChannelClose, so a missing key means the channel was never opened or was already closed.
     */
    public final SparseArray<DataChannel> dataChannels = new SparseArray<>();
    public PeerConnection peerConnection;
    /**
     * Filled, together with remote, from the selected candidate pair in
     * onSelectedCandidatePairChanged.
     */
    public IceCandidateParser local = new IceCandidateParser();
    public IceCandidateParser remote = new IceCandidateParser();

    /**
     * Event trace built by buildConnectInfo and read through getPeerConnectionDetail; it keeps
     * growing until the next onCreateSuccess empties it.
     */
    public StringBuilder builder = new StringBuilder();

    public Peer(String id, PeerListener peerListener, OnWebrtcBufferCallback _callback) {
        this.id = id;
        this.peerListener = peerListener;
        this.callback = _callback;
    }


    /**
     * Writes a binary message on command channel 0. It returns 0 when the send is accepted and -1
     * when channel 0 is not in the map. It returns -3 when the channel is not OPEN, when send
     * returns false, or when send throws IllegalStateException.
     */
    public int sendCmd(byte[] bytes) {
        DataChannel dataChannel = dataChannels.get(0);
        if (dataChannel != null) {
            DataChannel.State state = dataChannel.state();
            if (state != DataChannel.State.OPEN) {
                return -3;
            }
            // The true flag in the Buffer marks the payload as binary rather than text.
            ByteBuffer byteBuffer = ByteBuffer.wrap(bytes);
            boolean ret = false;
            try {
                ret = dataChannel.send(new DataChannel.Buffer(byteBuffer, true));
            } catch (IllegalStateException e) {
                TGLog.e(TAG, "Send failed: " + e.getMessage());
            }
            return !ret ? -3 : 0;
        }
        return -1;
    }

    /**
     * Same contract as sendCmd, but on channel 5; for example, calling it after closeChannel
     * returns -1 because entry 5 has been removed.
     */
    public int sendAudio(byte[] bytes) {
        DataChannel dataChannel = dataChannels.get(5);
        if (dataChannel != null) {
            DataChannel.State state = dataChannel.state();
            if (state != DataChannel.State.OPEN) {
                return -3;
            }
            ByteBuffer byteBuffer = ByteBuffer.wrap(bytes);
            boolean ret = false;
            try {
                ret = dataChannel.send(new DataChannel.Buffer(byteBuffer, true));
            } catch (IllegalStateException e) {
                TGLog.e(TAG, "Send failed: " + e.getMessage());
            }
            return !ret ? -3 : 0;
        }
        return -1;
    }

    /**
     * A null connection is stored and no channels are created, so later sends return -1 and
     * isConnected returns false.
     */
    public void setPeerConnection(PeerConnection connection) {
        TGLog.i(TAG, "setPeerConnection ");
        this.peerConnection = connection;
        if (this.peerConnection == null) {
            TGLog.i(TAG, "setPeerConnection peerConnection is null");
            return;
        }
        createDataChannel(0);
        createDataChannel(1);
        createDataChannel(2);
        createDataChannel(3);
        createDataChannel(4);
        createDataChannel(5);
        createDataChannel(6);
    }

    /**
     * Requires peerConnection to be set, since TGDataChannel creates the channel on it; the raw
     * DataChannel, not the wrapper, is what goes into the map.
     */
    public final void createDataChannel(int chn) {
        DataChannel dataChannel = new TGDataChannel(chn, peerConnection, new TGDataChannel.OnObserver() {
            @Override
            public void onStateChange(int chn, DataChannel.State state) {
                TGLog.i(TAG, chn + " onStateChange " + state);
                //这里是命令通道登陆成功
                if (chn == 0 && state == DataChannel.State.OPEN) {
                    peerListener.onCmdConnected();
                }
            }

            @Override
            public void onMessage(int chn, byte[] data) {
                if (callback == null) {
                    TGLog.e(TAG, "onMessage callback is null");
                    return;
                }
                // Channel 0 goes to the command callback; any other number, for example 5, is
                // passed with its number to OnRevAVFrame.
                if (chn == 0) {
                    callback.onRevCmdData(data);
                } else {
                    callback.OnRevAVFrame(chn, data);
                }
            }
        }).Channel();
        dataChannels.put(chn, dataChannel);
    }

    public IceCandidateParser getLocal() {
        return local;
    }

    public IceCandidateParser getRemote() {
        return remote;
    }

    public PeerConnection getPeerConnection() {
        return peerConnection;
    }

    @Override
    public void onCreateSuccess(SessionDescription sessionDescription) {
        try {
            // Starts a fresh event trace for each negotiation, so getPeerConnectionDetail reflects
            // only the current attempt.
            if (builder.length() > 0) {
                builder.delete(0, builder.length());
            }
            ConsoleEvents.enqueue(ConsoleEvents.Level.INFO, "", "webrtc_connect_step", "已设置本地SDP，" + sessionDescription.type);

            // Without a connection the local description is not applied, but the SDP is still
            // forwarded to the listener.
            if (peerConnection != null) {
                peerConnection.setLocalDescription(this, sessionDescription);
            }
            TGLog.i(TAG, "onCreateSuccess setLocalDescription");
            JSONObject reply = new JSONObject();
            reply.put("type", sessionDescription.type.canonicalForm());
            reply.put("sdp", sessionDescription.description);
            peerListener.onMessage(id, sessionDescription.type.canonicalForm(), reply);
        } catch (JSONException e) {
            peerListener.onThrowable(e);
        }
    }

    /**
     * True only when the whole connection is CONNECTED and the command channel is OPEN. Before
     * setPeerConnection, or after channel 0 is closed, the map lookup yields null and the result
     * is false.
     */
    public boolean isConnected() {

        DataChannel dataChannelCmd = dataChannels.get(0);
        if (peerConnection == null || dataChannelCmd == null) {
            return false;
        }
        boolean pState = peerConnection.connectionState() == PeerConnection.PeerConnectionState.CONNECTED;
        boolean cState = dataChannelCmd.state() == DataChannel.State.OPEN;
        return pState && cState;
    }

    @Override
    public void onSetSuccess() {
        TGLog.i(TAG, "onSetSuccess");
    }


    @Override
    public void onCreateFailure(String s) {
        buildConnectInfo("onCreateFailure", s);
    }

    @Override
    public void onSetFailure(String s) {
        buildConnectInfo("onSetFailure", s);
    }

    @Override
    public void onSignalingChange(PeerConnection.SignalingState signalingState) {
        buildConnectInfo("onSignalingChange", signalingState.toString());
    }

    @Override
    public void onIceConnectionChange(PeerConnection.IceConnectionState iceConnectionState) {
        TGLog.i(TAG, "onIceConnectionChange " + iceConnectionState);
        buildConnectInfo("onIceConnectionChange", iceConnectionState.toString());
        ConsoleEvents.enqueue(ConsoleEvents.Level.NOTICE, "", "webrtc_connect_step"," ICE连接状态变更，"+iceConnectionState.name());
        if (iceConnectionState == PeerConnection.IceConnectionState.CONNECTED) {
            peerListener.onIceConnected(id);
        } else if (iceConnectionState == PeerConnection.IceConnectionState.DISCONNECTED) {
            peerListener.onIceDisconnected();
        } else if (iceConnectionState == PeerConnection.IceConnectionState.CLOSED) {
            peerListener.onIceClosed(id);
        }else if (iceConnectionState == PeerConnection.IceConnectionState.FAILED){
            peerListener.onIceDisconnected();
        }
    }

    @Override
    public void onIceConnectionReceivingChange(boolean b) {
        buildConnectInfo("onIceConnectionReceivingChange", String.valueOf(b));
    }

    @Override
    public void onIceGatheringChange(PeerConnection.IceGatheringState iceGatheringState) {
        ConsoleEvents.enqueue(ConsoleEvents.Level.INFO, "", "webrtc_connect_step"," ICE 收集状态变更: "+iceGatheringState);
        buildConnectInfo("onIceGatheringChange", iceGatheringState.toString());
    }

    @Override
    public void onIceCandidate(IceCandidate iceCandidate) {
        ConsoleEvents.enqueue(ConsoleEvents.Level.DEBUG, "", "webrtc_connect_step","[发现新的ICE候选者]: "+iceCandidate);
        try {
            String sdp = iceCandidate.sdp;
            if(StringUtils.isIPV6Format(sdp)){
                return;
            }
            if(StringUtils.isTCP(sdp)){
                return;
            }
            TGLog.i(TAG, "onIceCandidate " + iceCandidate.toString());
            JSONObject ice = new JSONObject();
            ice.put("sdpMLineIndex", iceCandidate.sdpMLineIndex);
            ice.put("sdpMid", iceCandidate.sdpMid);
            ice.put("candidate", iceCandidate.sdp);
            peerListener.onMessage(id, "candidate", ice);
        } catch (JSONException e) {
            peerListener.onThrowable(e);
        }
    }

    @Override
    public void onIceCandidatesRemoved(IceCandidate[] iceCandidates) {
        TGLog.i(TAG, "onIceCandidatesRemoved " + iceCandidates.toString());
    }

    @Override
    public void onAddStream(MediaStream mediaStream) {
        //视频或者音频流
    }

    @Override
    public void onSelectedCandidatePairChanged(CandidatePairChangeEvent event) {
        //这里是SDP里面的ICE候选者
        TGLog.i(TAG, "onSelectedCandidatePairChanged ");
        local.parser(event.local.toString());
        remote.parser(event.remote.toString());
    }

    @Override
    public void onAddTrack(RtpReceiver rtpReceiver, MediaStream[] mediaStreams) {
    }

    @Override
    public void onDataChannel(DataChannel dataChannel) {
        buildConnectInfo("onDataChannel", dataChannel.toString());
    }

    @Override
    public void onRemoveStream(MediaStream mediaStream) {
    }

    @Override
    public void onRenegotiationNeeded() {
        buildConnectInfo("onRenegotiationNeeded", "");
    }

    @Override
    public void onStandardizedIceConnectionChange(PeerConnection.IceConnectionState newState) {
        TGLog.i(TAG, "onStandardizedIceConnectionChange " + newState.name());
        PeerConnection.Observer.super.onStandardizedIceConnectionChange(newState);
    }

    @Override
    public void onConnectionChange(PeerConnection.PeerConnectionState newState) {
        ConsoleEvents.enqueue(ConsoleEvents.Level.NOTICE, "", "webrtc_connect_step","RTC底层连接状态更新："+newState);
        PeerConnection.Observer.super.onConnectionChange(newState);
        buildConnectInfo("onConnectionChange", newState.name());
    }

    @Override
    public void onIceCandidateError(IceCandidateErrorEvent event) {
        ConsoleEvents.enqueue(ConsoleEvents.Level.NOTICE, "", "webrtc_connect_step"," ICE候选收集出现错误："+event.address+","+event.port+","+event.url+","+event.errorCode+","+event.errorText);
        PeerConnection.Observer.super.onIceCandidateError(event);
        buildConnectInfo("onIceCandidateError", String.format(" address:%s, port:%d, url:%s, errorCode:%d, errorText:%s",
                event.address, event.port, event.url, event.errorCode, event.errorText));
    }

    /**
     * For example, buildConnectInfo("onSetFailure", "x") appends " onSetFailure: x " to the trace
     * and logs the same text.
     */
    public final void buildConnectInfo(String type, String context) {
        String build = String.format(" %s: %s ", type, context);
        builder.append(build);
        TGLog.i(TAG, build);
    }

    public String getPeerConnectionDetail() {
        return builder.toString();
    }

    /**
     * Closes channels 0 to 6 in order; numbers with no map entry are skipped. The peer connection
     * itself is left open.
     */
    public void closeChannel() {
        TGLog.i(TAG, "closeChannel ");
        dataChannelClose(0);
        dataChannelClose(1);
        dataChannelClose(2);
        dataChannelClose(3);
        dataChannelClose(4);
        dataChannelClose(5);
        dataChannelClose(6);
    }

    /**
     * The observer is unregistered only while the channel is OPEN or CONNECTING, close is skipped
     * if the channel is already CLOSED, and dispose always runs. The finally block removes the map
     * entry even when one of these throws, so later sends on this channel return -1.
     */
    public void dataChannelClose(int chn) {
        //先防止同时多个线程删除
        synchronized (dataChannelLock) {
            DataChannel dataChannel = dataChannels.get(chn);
            if (dataChannel == null) {
                return;
            }
            try {
                DataChannel.State state = dataChannel.state();
                if (state == DataChannel.State.OPEN || state == DataChannel.State.CONNECTING) {
                    dataChannel.unregisterObserver();
                }
                if (state != DataChannel.State.CLOSED) {
                    dataChannel.close();
                }
                dataChannel.dispose();
            } catch (Exception e) {
                TGLog.e(TAG, "Error closing dataChannel " + chn + ", state: " + dataChannel.state(), e);
            } finally {
                dataChannels.remove(chn);
            }

        }
    }

    /**
     * Taken only by dataChannelClose; createDataChannel and the send methods use the map without
     * it.
     */
    public final Object dataChannelLock = new Object();
}
