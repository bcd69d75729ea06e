/*
 * Keeps one shared instance that sets up the WebRTC library and owns a single
 * PeerConnectionFactory, which is only available after initSDK runs. Webrtc2Camera captures the
 * factory in its constructor, so initSDK must come first. After release, getPeerConnectionFactory
 * returns null.
 */
package com.brirolin.module.camera.webrtc;

import android.content.Context;

import java.util.LinkedList;
import java.util.concurrent.ConcurrentHashMap;

import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;

public class WebRtcManager {

    public ConcurrentHashMap<String, PeerConnection> peerConnections = new ConcurrentHashMap<>();
    public LinkedList<PeerConnection.IceServer> iceServers = new LinkedList<>();

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized WebRtcManager getInstance() {
        if (instance == null) {
            instance = new WebRtcManager();
        }
        return instance;
    }

    public static WebRtcManager instance;

    /**
     * PeerConnectionFactory.initialize must run before the builder creates a factory. Each call
     * replaces the stored factory.
     */
    public void initSDK(Context context) {
        PeerConnectionFactory.InitializationOptions options = PeerConnectionFactory.InitializationOptions.builder(context).createInitializationOptions();
        PeerConnectionFactory.initialize(options);
        peerConnectionFactory = PeerConnectionFactory.builder().createPeerConnectionFactory();
    }

    public PeerConnectionFactory peerConnectionFactory;

    public PeerConnectionFactory getPeerConnectionFactory() {
        return peerConnectionFactory;
    }

    /**
     * The null check makes repeated calls harmless. Nulling the field means cameras created
     * afterwards capture a null factory.
     */
    public void release() {
        if (peerConnectionFactory != null) {
            peerConnectionFactory.dispose();
            peerConnectionFactory = null;
        }
    }
}
