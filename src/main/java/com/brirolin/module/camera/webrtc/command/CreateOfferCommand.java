/*
 * Ignores the payload and, only when the peer already has a peer connection, hands the peer to the
 * listener's onInitializingCall; otherwise nothing happens.
 */
package com.brirolin.module.camera.webrtc.command;

import com.brirolin.module.camera.webrtc.ClientListener;
import com.brirolin.module.camera.webrtc.Peer;

import org.json.JSONObject;
import org.webrtc.PeerConnection;

public class CreateOfferCommand implements Command {
    @Override
    public void execute(Peer peer, JSONObject payload, ClientListener clientListener) {
        PeerConnection peerConnection = peer.getPeerConnection();
        if (peerConnection != null) {
            // Create Offer
            clientListener.onInitializingCall(peer);
        }
    }
}
