package com.brirolin.core.video.mjpeg;

import com.brirolin.core.video.YuvPic;

/**
 * Static entry points into the MJPEG decompressor of the TGVideoCore native library. create()
 * gives the handle the other calls take, or -1.
 */
public class MjpegJid {
    static {
        System.loadLibrary("TGVideoCore");
    }

    public static native long create();

    public static native BmpPic decompressToBmp(long jid, int flags, byte[] data, int size);

    public static native YuvPic decompressToYuv(long jid, int flags, byte[] data, int size);

    public static native void destroy(long jid);
}
