// Stand-in for the customised org.webrtc build the code expects (no media engine):
// CandidatePairChangeEvent.
package org.webrtc;

public final class CandidatePairChangeEvent {
    public final IceCandidate local;
    public final IceCandidate remote;

    public CandidatePairChangeEvent(IceCandidate local, IceCandidate remote) {
        this.local = local;
        this.remote = remote;
    }
}
