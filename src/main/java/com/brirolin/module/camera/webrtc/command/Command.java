/*
 * Each signaling type maps to one Command, which acts on the peer using the message payload.
 */
package com.brirolin.module.camera.webrtc.command;

import com.brirolin.module.camera.webrtc.ClientListener;
import com.brirolin.module.camera.webrtc.Peer;

import org.json.JSONObject;

public interface Command {
    void execute(Peer peer, JSONObject payload, ClientListener clientListener);
}
