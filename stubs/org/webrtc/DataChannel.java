// Stand-in for the customised org.webrtc build the code expects (no media engine, no network):
// DataChannel, with the build's two-argument Observer.onMessage and DataTimeStatInfo. With no
// engine a channel never opens: it stays CONNECTING until closed, and send answers false.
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

    private final String label;
    private State state = State.CONNECTING;
    private Observer observer;

    DataChannel(String label) {
        this.label = label;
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
        return false;
    }

    public void close() {
        if (state == State.CLOSED) return;
        state = State.CLOSED;
        if (observer != null) observer.onStateChange();
    }

    public void dispose() {
        observer = null;
    }

    @Override
    public String toString() {
        return "DataChannel[" + label + ", " + state + "]";
    }
}
