package com.tg.data.media;

/**
 * ITU-T G.711 A-law encoding of 16-bit little-endian PCM bytes: two input bytes give one output
 * byte.
 */
public class G711A {

    private static final int[] SEG_AEND = {0x1F, 0x3F, 0x7F, 0xFF, 0x1FF, 0x3FF, 0x7FF, 0xFFF};

    private static byte linear2alaw(int pcmVal) {
        int mask;
        pcmVal = pcmVal >> 3;
        if (pcmVal >= 0) {
            mask = 0xD5;
        } else {
            mask = 0x55;
            pcmVal = -pcmVal - 1;
        }
        int seg = 0;
        while (seg < 8 && pcmVal > SEG_AEND[seg]) {
            seg++;
        }
        if (seg >= 8) {
            return (byte) (0x7F ^ mask);
        }
        int aval = seg << 4;
        if (seg < 2) {
            aval |= (pcmVal >> 1) & 0x0F;
        } else {
            aval |= (pcmVal >> seg) & 0x0F;
        }
        return (byte) (aval ^ mask);
    }

    /** Encodes len bytes of src from offset into len / 2 bytes of dst; returns that count. */
    public int encode(byte[] src, int offset, int len, byte[] dst) {
        int count = len / 2;
        for (int i = 0; i < count; i++) {
            int p = offset + i * 2;
            dst[i] = linear2alaw((short) ((src[p] & 0xFF) | (src[p + 1] << 8)));
        }
        return count;
    }
}
