// Stand-in for the customised org.webrtc build the code expects: PeerConnectionFactory (see
// PeerConnection for what a connection does).
package org.webrtc;

import android.content.Context;

/**
 * Builds PeerConnections that ignore their configuration; initialize and dispose do nothing here,
 * whereas WebRTC's initialize loads its native library.
 */
public class PeerConnectionFactory {
    public static class InitializationOptions {
        public static Builder builder(Context context) {
            return new Builder();
        }

        public static class Builder {
            public InitializationOptions createInitializationOptions() {
                return new InitializationOptions();
            }
        }
    }

    public static class Builder {
        public PeerConnectionFactory createPeerConnectionFactory() {
            return new PeerConnectionFactory();
        }
    }

    public static void initialize(InitializationOptions options) {
    }

    public static Builder builder() {
        return new Builder();
    }

    public PeerConnection createPeerConnection(PeerConnection.RTCConfiguration configuration, PeerConnection.Observer observer) {
        return new PeerConnection(observer);
    }

    public void dispose() {
    }
}
