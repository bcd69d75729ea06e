/*
 * Maps signaling message types to the Command that handles them; get returns null for any type not
 * registered, so callers must check before executing.
 */
package com.brirolin.module.camera.webrtc.command;

import org.json.JSONException;
import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;

import java.util.HashMap;
import java.util.Map;

/**
 * 信令类型对应的命令："init" 发起呼叫，"offer" 应答，"answer" 设置远端SDP，"candidate" 添加ICE候选者
 */
public class Commands {
    private final Map<String, Command> commands = new HashMap<>();

    public Commands() {
        commands.put("init", new CreateOfferCommand());
        commands.put("offer", new CreateAnswerCommand());
        commands.put("answer", new SetRemoteDescription());
        // Adds a candidate only when the peer already has a connection. A missing sdpMid becomes
        // an empty string, while a missing sdpMLineIndex or candidate throws JSONException, which
        // is passed to the listener.
        commands.put("candidate", (peer, payload, clientListener) -> {
            try {
                PeerConnection peerConnection = peer.getPeerConnection();
                if (peerConnection != null) {
                    peerConnection.addIceCandidate(new IceCandidate(payload.optString("sdpMid"),
                            payload.getInt("sdpMLineIndex"), payload.getString("candidate")));
                }
            } catch (JSONException e) {
                clientListener.onThrowable(e);
            }
        });
    }

    public Command get(String type) {
        return commands.get(type);
    }
}
