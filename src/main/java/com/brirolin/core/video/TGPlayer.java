/*
 * Wraps one native player instance behind the handle that the constructor gets from the native
 * init call. Each public instance method checks for a zero handle first. After release, or when
 * init returned zero, the methods do nothing, and the size getters return 0. release frees the
 * instance and zeroes the handle, so a second release does nothing.
 */
package com.brirolin.core.video;

import android.util.Log;
import android.view.Surface;

public class TGPlayer {
    static {
        System.loadLibrary("TGVideoCore");
    }
    public static final String TAG = "TGPlayer";
    /**
     * Only this incoming code selects the H265 core type. Any other value keeps core type 1, the
     * same value as Mp4Core.MEDIATYPE_VIDEO_H264.
     */
    public static final int MEDIA_CODEC_VIDEO_HEVC = 0x50;
    public long handle;

    /**
     * This is static and takes no handle, so it works without any player instance.
     */
    public static void setLogListener(CoreNativeLogListener listener) {
        setNativeLogListener(listener);
    }
    private static native void setNativeLogListener(CoreNativeLogListener listener);

    public TGPlayer(int mediaType, int decoderType) {
        int coreVideoType = 1;
        if (mediaType == MEDIA_CODEC_VIDEO_HEVC) {
            coreVideoType = Mp4Core.MEDIATYPE_VIDEO_H265;
        }

        Log.d(TAG, " [init] mediaType = " + coreVideoType + " isMediaCodec = " + decoderType);

        handle = init(coreVideoType, decoderType);
    }

    public void decoder(byte[] data) {
        if (handle == 0) {
            return;
        }

        // This overload always sends 0 as both the timestamp and the key-frame flag.
        sendPacket(handle, data, data.length, 0, 0);
    }

    public void decoder(byte[] data, long timestamp, int key) {
        if (handle == 0) {
            return;
        }

        sendPacket(handle, data, data.length, timestamp, key);
    }

    public void release() {
        if (handle == 0) {
            return;
        }

        release(handle);
        // Zeroing the handle after the native release stops later calls from passing a freed
        // handle to native code.
        handle = 0;
    }

    public void setSurface(Surface surface) {
        if (handle == 0) {
            return;
        }

        setSurface(handle, surface);
    }

    public int getVideoWidth() {
        if (handle == 0) {
            return 0;
        }

        return getWidth(handle);
    }

    public int getVideoHeight() {
        if (handle == 0) {
            return 0;
        }

        return getHeight(handle);
    }

    private native int getWidth(long handle);
    private native int getHeight(long handle);
    private native long init(int mediaType, int decoderType);
    private native void setSurface(long handle, Surface surface);
    private native void sendPacket(long handle, byte[] data, int length, long timestamp, int keyFrame);
    private native void release(long handle);
}
