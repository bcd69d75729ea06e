/*
 * Exposes a native video library through static calls. begin, scaleBegin and decodeVideoStart
 * return a long, and the write, resample, decode and end methods take a long handle. Media types
 * are plain int codes. The two Java audio helpers turn byte arrays into 16-bit samples before
 * passing them to their native overloads.
 */
package com.brirolin.core.video;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Mp4Core {
    static {
        // The static block runs once, when the class is first used, so the native methods are
        // bound before any call; a missing library makes class initialization fail.
        System.loadLibrary("TGVideoCore");
    }

    public final static int MEDIATYPE_VIDEO_H264 = 1;
    public final static int MEDIATYPE_VIDEO_H265 = 13;
    public final static int MEDIATYPE_AUDIO_G711A = 2;
    public final static int MEDIATYPE_VIDEO_IJPG = 10;
    public final static int MEDIATYPE_VIDEO_MPEG = 11;
    public final static int MEDIATYPE_VIDEO_MJPEG = 12;

    public final static int MEDIATYPE_AUDIO_AAC = 59;
    public final static int MEDIATYPE_AUDIO_PCM = 52;

    public static native void init();

    public static native long begin(String mP4File, int encoder, int videoWidth, int videoHeight);

    public static native long scaleBegin(String mP4File, int audioRate, int audioChannelCount);

    public static native long decodeVideoStart(int encoder);

    public static native int writeVideo(long handle, byte[] data, int nalSize, long frameIndex, int keyFrame);

    public static native void resample(byte[] buffer, int iR, byte[] outbuffer, int oR);

    public static int writeAudio(long handle, byte[] g711Data, long timestamp) {
        // The sample count is half the byte count, rounded down: 6 bytes give 3 samples, and 7
        // bytes also give 3, with the last byte unread.
        short[] audio = new short[g711Data.length / 2];
        // Each byte pair is read low byte first, so the bytes 0x34, 0x12 become the sample 0x1234.
        ByteBuffer.wrap(g711Data).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(audio);
        return writeAudio(handle, audio, audio.length, timestamp);
    }

    public static native int writeAudio(long handle, short[] g711Data, int nSize, long frameIndex);

    public static int scaleWriteAudio(long handle, byte[] g711Data, long timestamp) {
        // This is the same conversion as writeAudio, but the samples go to the native scale writer
        // instead.
        short[] audio = new short[g711Data.length / 2];
        ByteBuffer.wrap(g711Data).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(audio);
        return scaleWriteAudio(handle, audio, audio.length, timestamp);
    }

    public static native int scaleWriteAudio(long handle, short[] g711Data, int nSize, long frameIndex);

    public static native int scaleWriteVideo(long handle, YuvPic yuvPic, long frameIndex);

    public static native void scaleEnd(long handle);

    public static native YuvPic decodeVideo(long handle, byte[] data, int len);

    public static native void decodeVideoEnd(long handle);

    public static native void end(long handle);
}
