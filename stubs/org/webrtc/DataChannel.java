// Stand-in for the customised org.webrtc build the code expects: DataChannel, with the build's
// two-argument Observer.onMessage and DataTimeStatInfo. A channel is CONNECTING until its
// PeerConnection stand-in connects (OPEN) or is lost (CLOSED); send hands each message to it.
package org.webrtc;

import java.nio.ByteBuffer;

public class DataChannel {
    public static class Init {
    }

    public static class Buffer {
        public final ByteBuffer data;
        public final boolean binary;

        public Buffer(ByteBuffer data, boolean binary) {
            this.data = data;
            this.binary = binary;
        }
    }

    /** Timing of a received message, as the customised build reports it. */
    public static class DataTimeStatInfo {
    }

    public interface Observer {
        void onBufferedAmountChange(long previousAmount);

        void onStateChange();

        void onMessage(Buffer buffer, DataTimeStatInfo dataTimeStatInfo);
    }

    public enum State { CONNECTING, OPEN, CLOSING, CLOSED }

    private final PeerConnection connection;
    private final String label;
    private volatile State state = State.CONNECTING;
    private volatile Observer observer;

    DataChannel(PeerConnection connection, String label) {
        this.connection = connection;
        this.label = label;
    }

    void changeState(State s) {
        if (state == State.CLOSED || state == s) return;
        state = s;
        Observer o = observer;
        if (o != null) o.onStateChange();
    }

    void receive(byte[] data) {
        Observer o = observer;
        if (o != null && state == State.OPEN) o.onMessage(new Buffer(ByteBuffer.wrap(data), true), new DataTimeStatInfo());
    }

    public void registerObserver(Observer observer) {
        this.observer = observer;
    }

    public void unregisterObserver() {
        observer = null;
    }

    public State state() {
        return state;
    }

    public boolean send(Buffer buffer) {
        byte[] data = new byte[buffer.data.remaining()];
        buffer.data.duplicate().get(data);
        return state == State.OPEN && connection.send(label, data);
    }

    public void close() {
        changeState(State.CLOSED);
    }

    public void dispose() {
        observer = null;
    }

    @Override
    public String toString() {
        return "DataChannel[" + label + ", " + state + "]";
    }
}
