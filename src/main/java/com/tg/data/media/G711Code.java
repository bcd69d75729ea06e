package com.tg.data.media;

/**
 * ITU-T G.711 A-law decoding: one byte per 16-bit sample.
 */
public class G711Code {

    private static final int SIGN_BIT = 0x80;
    private static final int QUANT_MASK = 0x0F;
    private static final int SEG_SHIFT = 4;
    private static final int SEG_MASK = 0x70;

    private static short alaw2linear(byte aVal) {
        int a = (aVal ^ 0x55) & 0xFF;
        int t = (a & QUANT_MASK) << 4;
        int seg = (a & SEG_MASK) >> SEG_SHIFT;
        switch (seg) {
            case 0:
                t += 8;
                break;
            case 1:
                t += 0x108;
                break;
            default:
                t += 0x108;
                t <<= seg - 1;
        }
        return (short) ((a & SIGN_BIT) != 0 ? t : -t);
    }

    /** Decodes the first len A-law bytes of in into out. */
    public static void G711aDecoder(short[] out, byte[] in, int len) {
        for (int i = 0; i < len; i++) {
            out[i] = alaw2linear(in[i]);
        }
    }
}
