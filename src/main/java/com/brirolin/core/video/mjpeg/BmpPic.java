package com.brirolin.core.video.mjpeg;

/**
 * A picture decompressed by MjpegJid; data holds the encoded image bytes.
 */
public class BmpPic {
    public int width;
    public int height;
    public byte[] data;
}
