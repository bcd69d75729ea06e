// Stand-in for the customised org.webrtc build the code expects: PeerConnection, with the build's
// startCallV2 and RTCConfiguration.disableIpv6. No media engine and no ICE: the offer is a short SDP
// for data channels, and once the answer is set the connection opens one TCP connection to the host
// candidate in it ("a=candidate:... tcp <priority> <ip> <port> typ host"). That link uses the framing
// of the PPCS stand-in (com.p2p.pppp_api.PPCS_APIs): frames [1 byte channel][4 bytes big-endian
// length][bytes], first a hello on channel 0xFF ([1 byte 0][the answer's ice-ufrag]) that the other
// side answers with a 4-byte int, 0 = accepted; then each data-channel message is one frame on the
// channel named by the data channel's numeric label ("0".."6"). Accepted, the connection reports
// CONNECTED and its data channels OPEN; lost, DISCONNECTED and CLOSED. Answering a remote offer
// (createAnswer) is not possible here (onCreateFailure); candidates are taken only from the answer.
package org.webrtc;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PeerConnection {
    public enum IceConnectionState { NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED }

    public enum PeerConnectionState { NEW, CONNECTING, CONNECTED, DISCONNECTED, FAILED, CLOSED }

    public enum SignalingState { STABLE, HAVE_LOCAL_OFFER, HAVE_LOCAL_PRANSWER, HAVE_REMOTE_OFFER, HAVE_REMOTE_PRANSWER, CLOSED }

    public enum IceGatheringState { NEW, GATHERING, COMPLETE }

    public static class IceServer {
        public final String uri;
        public final String username;
        public final String password;

        public IceServer(String uri, String username, String password) {
            this.uri = uri;
            this.username = username;
            this.password = password;
        }
    }

    public static class RTCConfiguration {
        public List<IceServer> iceServers;
        public boolean disableIpv6;
        public boolean disableIPv6OnWifi;

        public RTCConfiguration(List<IceServer> iceServers) {
            this.iceServers = iceServers;
        }
    }

    public interface Observer {
        void onSignalingChange(SignalingState newState);

        void onIceConnectionChange(IceConnectionState newState);

        default void onStandardizedIceConnectionChange(IceConnectionState newState) {
        }

        default void onConnectionChange(PeerConnectionState newState) {
        }

        void onIceConnectionReceivingChange(boolean receiving);

        void onIceGatheringChange(IceGatheringState newState);

        void onIceCandidate(IceCandidate candidate);

        default void onIceCandidateError(IceCandidateErrorEvent event) {
        }

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        default void onSelectedCandidatePairChanged(CandidatePairChangeEvent event) {
        }

        void onAddStream(MediaStream stream);

        void onRemoveStream(MediaStream stream);

        void onDataChannel(DataChannel dataChannel);

        void onRenegotiationNeeded();

        default void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams) {
        }
    }

    private static final int HELLO = 0xFF;
    private static final Pattern CANDIDATE = Pattern.compile("a=candidate:\\S+ \\d+ tcp \\d+ (\\S+) (\\d+) typ host");
    private static final Pattern UFRAG = Pattern.compile("a=ice-ufrag:(\\S+)");

    private final Observer observer;
    private final Map<String, DataChannel> channels = new ConcurrentHashMap<>();
    /** Runs the operations and their callbacks in order, off the caller's thread, as the engine's signalling thread. */
    private final ExecutorService signalling = new ThreadPoolExecutor(0, 1, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<>(), r -> {
        Thread t = new Thread(r, "webrtc-stub-signalling");
        t.setDaemon(true);
        return t;
    });
    private volatile PeerConnectionState state = PeerConnectionState.NEW;
    private Socket socket;
    private DataOutputStream out;

    PeerConnection(Observer observer) {
        this.observer = observer;
    }

    public void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
        String ufrag = Long.toHexString(System.nanoTime());
        signalling.execute(() -> sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER,
                "v=0\r\no=- " + ufrag + " 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\nm=application 9 TCP/DTLS/SCTP webrtc-datachannel\r\n"
                        + "c=IN IP4 0.0.0.0\r\na=ice-ufrag:" + ufrag + "\r\na=mid:0\r\na=sctp-port:5000\r\n")));
    }

    public void createAnswer(SdpObserver sdpObserver, MediaConstraints constraints) {
        signalling.execute(() -> sdpObserver.onCreateFailure("answering a remote offer is not possible in this build"));
    }

    public void setLocalDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        signalling.execute(sdpObserver::onSetSuccess);
    }

    public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        signalling.execute(() -> {
            Matcher c = CANDIDATE.matcher(sdp.description), u = UFRAG.matcher(sdp.description);
            if (sdp.type != SessionDescription.Type.ANSWER || !c.find() || !u.find()) {
                sdpObserver.onSetFailure("an answer with a tcp host candidate and an ice-ufrag is needed");
                return;
            }
            sdpObserver.onSetSuccess();
            connect(c.group(1), Integer.parseInt(c.group(2)), u.group(1));
        });
    }

    private void connect(String host, int port, String ufrag) {
        try {
            Socket s = new Socket();
            s.connect(new InetSocketAddress(host, port), 5000);
            s.setTcpNoDelay(true);
            s.setSoTimeout(5000);
            byte[] id = ufrag.getBytes(StandardCharsets.UTF_8);
            synchronized (this) {
                socket = s;
                out = new DataOutputStream(s.getOutputStream());
            }
            write(HELLO, ByteBuffer.allocate(id.length + 1).put((byte) 0).put(id).array());
            DataInputStream in = new DataInputStream(s.getInputStream());
            in.readUnsignedByte();
            byte[] answer = new byte[in.readInt()];
            in.readFully(answer);
            if (answer.length != 4 || ByteBuffer.wrap(answer).getInt() != 0) throw new IOException("hello refused");
            s.setSoTimeout(0);
            changeState(PeerConnectionState.CONNECTED, IceConnectionState.CONNECTED, DataChannel.State.OPEN);
            Thread reader = new Thread(() -> read(in), "webrtc-stub-reader");
            reader.setDaemon(true);
            reader.start();
        } catch (IOException e) {
            if (state != PeerConnectionState.CLOSED) changeState(PeerConnectionState.FAILED, IceConnectionState.FAILED, DataChannel.State.CLOSED);
        }
    }

    private void read(DataInputStream in) {
        try {
            while (true) {
                int ch = in.readUnsignedByte();
                byte[] data = new byte[in.readInt()];
                in.readFully(data);
                DataChannel c = channels.get(String.valueOf(ch));
                if (c != null) c.receive(data);
            }
        } catch (IOException e) {
            if (state != PeerConnectionState.CLOSED) {
                signalling.execute(() -> changeState(PeerConnectionState.DISCONNECTED, IceConnectionState.DISCONNECTED, DataChannel.State.CLOSED));
            }
        }
    }

    private void changeState(PeerConnectionState s, IceConnectionState ice, DataChannel.State channelState) {
        state = s;
        observer.onIceConnectionChange(ice);
        observer.onConnectionChange(s);
        for (DataChannel c : channels.values()) c.changeState(channelState);
    }

    /** Sends one message of the data channel labelled label; false when not connected. */
    synchronized boolean send(String label, byte[] data) {
        if (state != PeerConnectionState.CONNECTED) return false;
        try {
            write(Integer.parseInt(label), data);
            return true;
        } catch (IOException | NumberFormatException e) {
            return false;
        }
    }

    private synchronized void write(int ch, byte[] data) throws IOException {
        out.writeByte(ch);
        out.writeInt(data.length);
        out.write(data);
        out.flush();
    }

    public boolean addIceCandidate(IceCandidate candidate) {
        return false;
    }

    public DataChannel createDataChannel(String label, DataChannel.Init init) {
        DataChannel c = new DataChannel(this, label);
        channels.put(label, c);
        return c;
    }

    /** The customised build's call set-up through its own signalling; answers the offer id, none here. */
    public String startCallV2(String token, String appId, String uid, int flags, int debugMode) {
        return "";
    }

    public PeerConnectionState connectionState() {
        return state;
    }

    public void close() {
        state = PeerConnectionState.CLOSED;
        try {
            synchronized (this) {
                if (socket != null) socket.close();
            }
        } catch (IOException ignored) {
        }
    }
}
