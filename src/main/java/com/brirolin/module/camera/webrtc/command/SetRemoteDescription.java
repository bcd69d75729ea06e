/*
 * Applies a description sent by the remote side. It reads "type" and "sdp" from the payload, logs
 * the raw SDP and sets it as the remote description on the peer's connection, with the peer as
 * observer. It then queues an info console event that holds the type and the full description.
 * Unlike CreateAnswerCommand, it creates no answer. JSON errors go to the listener, and a null
 * connection skips both the set and the event.
 */
package com.brirolin.module.camera.webrtc.command;

import android.util.Log;

import com.brirolin.core.camera.base.tookit.ConsoleEvents;
import com.brirolin.module.camera.webrtc.ClientListener;
import com.brirolin.module.camera.webrtc.Peer;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;

public class SetRemoteDescription implements Command {
    @Override
    public void execute(Peer peer, JSONObject payload, ClientListener clientListener) {
        try {
            String remoteSdp = payload.getString("sdp");
            SessionDescription sdp = new SessionDescription(SessionDescription.Type.fromCanonicalForm(payload.getString("type")), remoteSdp);

            Log.d("_SetRemoveDescription", "WebrtcCameraSetRemoveDescription " + remoteSdp);

            PeerConnection peerConnection = peer.getPeerConnection();
            if (peerConnection != null) {
                peerConnection.setRemoteDescription(peer, sdp);
                // The event is queued as soon as the call is issued, not when it succeeds, because
                // the outcome arrives later through the peer's observer callbacks.
                ConsoleEvents.enqueue(ConsoleEvents.Level.INFO, "", "webrtc_connect_step", "已设置远端SDP, " + sdp.type + ", " + sdp.description);
            }
        } catch (JSONException e) {
            clientListener.onThrowable(e);
        }
    }
}
