/*
 * receivedMessage may throw JSONException for malformed messages; receivedEvent gets only the
 * event name.
 */
package com.brirolin.module.camera.webrtc;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 长连接进程回传的消息（按 from 分发）和连接事件（connect / disconnect）
 */
public interface RtcIProcessListener {

    void receivedMessage(JSONObject message) throws JSONException;

    void receivedEvent(String event);
}
