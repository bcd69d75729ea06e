/*
 * Creates a WebRTC data channel on a given peer connection, labelled with its channel number in
 * decimal and using default Init settings. It forwards the channel's state changes and messages to
 * an OnObserver tagged with that number. Each message is copied into a new byte array before
 * delivery. Channel() returns the underlying DataChannel for sending and closing.
 */
package com.brirolin.module.camera.webrtc;

import android.util.Log;

import com.tg.appcommon.android.TGLog;

import java.nio.ByteBuffer;

import org.webrtc.DataChannel;
import org.webrtc.PeerConnection;

public class TGDataChannel {
    public String TAG = "WebrtcCamera_TGDataChannel";
    public int channel;
    public DataChannel dataChannel;

    public interface OnObserver {
        void onStateChange(int chn, DataChannel.State state);

        void onMessage(int chn, byte[] data);
    }

    public TGDataChannel(int chn, PeerConnection peerConnection, OnObserver onObserver) {
        this.channel = chn;
        DataChannel.Init init = new DataChannel.Init();
        // For example, chn 5 yields a channel labelled "5"; peerConnection must be non-null.
        dataChannel = peerConnection.createDataChannel(String.valueOf(channel), init);
        Log.d("TAG", peerConnection.toString() + " peerConnection createDataChannel:" + dataChannel.toString());
        dataChannel.registerObserver(new DataChannel.Observer() {
            @Override
            public void onBufferedAmountChange(long l) {

            }

            @Override
            public void onStateChange() {
                if (onObserver != null) {
                    onObserver.onStateChange(channel, dataChannel.state());
                }
            }

            @Override
            public void onMessage(DataChannel.Buffer buffer, DataChannel.DataTimeStatInfo dataTimeStatInfo) {
                ByteBuffer data = buffer.data;
                // Sized to the buffer's capacity and filled from it, so the observer gets its own
                // array rather than WebRTC's buffer.
                byte[] buf = new byte[data.capacity()];
                data.get(buf);
                if (onObserver != null) {
                    onObserver.onMessage(channel, buf);
                }
                TGLog.d(TAG, "onMessage channel:" + channel + "  dataTimeStatInfo:" + dataTimeStatInfo);
            }
        });
    }

    public DataChannel Channel() {
        return dataChannel;
    }


}
