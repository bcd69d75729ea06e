/*
 * Answers a remote offer. It builds a session description from the payload's "type" and "sdp"
 * fields, applies it as the remote description and asks the connection for an answer with the
 * shared media constraints. The peer is the observer for both calls. JSON errors go to the
 * listener, and a missing peer connection makes the command do nothing.
 */
package com.brirolin.module.camera.webrtc.command;

import com.brirolin.module.camera.webrtc.ClientListener;
import com.brirolin.module.camera.webrtc.Environment;
import com.brirolin.module.camera.webrtc.Peer;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;

public class CreateAnswerCommand implements Command {
    @Override
    public void execute(Peer peer, JSONObject
            payload, ClientListener clientListener) {
        try {
            SessionDescription sdp = new SessionDescription(SessionDescription.Type.fromCanonicalForm(payload.getString("type")), payload.getString("sdp"));
            PeerConnection peerConnection = peer.getPeerConnection();
            if (peerConnection != null) {
                // The remote offer is applied before createAnswer is called, because an answer can
                // only be created against an applied remote description.
                peerConnection.setRemoteDescription(peer, sdp);
                peerConnection.createAnswer(peer, Environment.mediaConstraints);
            }
        } catch (JSONException e) {
            clientListener.onThrowable(e);
        }
    }
}
