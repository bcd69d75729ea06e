/*
 * Peer reports ICE and command-channel state, and signaling to send, here; only onIceDisconnected
 * and onCmdConnected carry no peer id.
 */
package com.brirolin.module.camera.webrtc;

import org.json.JSONObject;

/**
 * Peer 的连接事件和待发送的信令
 */
public interface PeerListener {

    void onIceConnected(String id);

    void onIceDisconnected();

    void onIceClosed(String id);

    void onCmdConnected();

    void onMessage(String id, String type, JSONObject payload);

    void onThrowable(Throwable throwable);
}
