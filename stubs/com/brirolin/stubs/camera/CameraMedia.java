// Stands in for the camera device's media: what the camera's encoder would put out. A tiny H.264
// stream (Baseline, 160x96, every picture an IDR slice of I_16x16 DC-predicted macroblocks with no
// residual, i.e. a solid grey picture) built bit by bit from the H.264 syntax, and a 440 Hz tone in
// G.711 A-law, 8 kHz mono. The tests' phone encoder writes its stream with the same bit writer.
package com.brirolin.stubs.camera;

import java.io.ByteArrayOutputStream;

public final class CameraMedia {
    static final int WIDTH = 160, HEIGHT = 96;
    static final int CODEC_H264 = 78, CODEC_G711A = 138;

    private CameraMedia() {
    }

    /** Exp-Golomb / fixed-width bit writer for an RBSP. */
    public static final class Bits {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        int cur, n;

        public Bits u(int v, int bits) {
            for (int i = bits - 1; i >= 0; i--) {
                cur = (cur << 1) | ((v >> i) & 1);
                if (++n == 8) {
                    out.write(cur);
                    cur = 0;
                    n = 0;
                }
            }
            return this;
        }

        public Bits ue(int v) {
            int x = v + 1, len = 32 - Integer.numberOfLeadingZeros(x);
            return u(0, len - 1).u(x, len);
        }

        public Bits se(int v) {
            return ue(v <= 0 ? -2 * v : 2 * v - 1);
        }

        /** Zero bits up to the next byte boundary. */
        public Bits align() {
            while (n != 0) u(0, 1);
            return this;
        }

        public byte[] trailing() {
            return u(1, 1).align().out.toByteArray();
        }
    }

    /** Start code, NAL header, then the RBSP with emulation-prevention bytes. */
    public static void nal(ByteArrayOutputStream o, int header, byte[] rbsp) {
        o.write(0);
        o.write(0);
        o.write(0);
        o.write(1);
        o.write(header);
        int zeros = 0;
        for (byte b : rbsp) {
            if (zeros >= 2 && (b & 0xff) <= 3) {
                o.write(3);
                zeros = 0;
            }
            o.write(b);
            zeros = b == 0 ? zeros + 1 : 0;
        }
    }

    /**
     * Writes the SPS and PPS of a key frame for width x height at level (level_idc, 10 = 1.0) and
     * returns the IDR slice with its header written; the caller adds the macroblocks and the NAL.
     */
    public static Bits keyFrameStart(ByteArrayOutputStream o, int level, int width, int height, int idrPicId) {
        // SPS: Baseline (constrained), POC type 2, frame macroblocks only.
        nal(o, 0x67, new Bits().u(66, 8).u(0xC0, 8).u(level, 8).ue(0).ue(0).ue(2).ue(1).u(0, 1)
                .ue(width / 16 - 1).ue(height / 16 - 1).u(1, 1).u(1, 1).u(0, 1).u(0, 1).trailing());
        // PPS: CAVLC, one slice group, QP 26, no deblocking control.
        nal(o, 0x68, new Bits().ue(0).ue(0).u(0, 1).u(0, 1).ue(0).ue(0).ue(0).u(0, 1).u(0, 2)
                .se(0).se(0).se(0).u(0, 1).u(0, 1).u(0, 1).trailing());
        // IDR slice: first_mb 0, type I (7), pps 0, frame_num 0, idr_pic_id, marking bits, qp delta 0.
        return new Bits().ue(0).ue(7).ue(0).u(0, 4).ue(idrPicId & 0xffff).u(0, 1).u(0, 1).se(0);
    }

    /** One key frame (SPS + PPS + IDR slice) in Annex B form; idrPicId must differ between neighbours. */
    static byte[] h264KeyFrame(int idrPicId) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        Bits s = keyFrameStart(o, 10, WIDTH, HEIGHT, idrPicId);  // level 1.0, 10x6 macroblocks
        // Each macroblock: mb_type 3 (I_16x16, DC, no coded blocks), chroma DC, qp delta 0,
        // DC-level coeff_token "no coefficients".
        for (int mb = 0; mb < (WIDTH / 16) * (HEIGHT / 16); mb++) s.ue(3).ue(0).se(0).u(1, 1);
        nal(o, 0x65, s.trailing());
        // Filler data (NAL type 12), which decoders skip, so a frame is as big as a real camera's
        // (the app holds frames under 200 bytes back from recording to merge them).
        byte[] filler = new byte[241];
        java.util.Arrays.fill(filler, 0, 240, (byte) 0xFF);
        filler[240] = (byte) 0x80;
        nal(o, 0x0C, filler);
        return o.toByteArray();
    }

    /** G.711 A-law of a 16-bit linear sample. */
    static byte alaw(int pcm) {
        int sign = 0;
        if (pcm < 0) {
            sign = 0x80;
            pcm = -pcm;
        }
        if (pcm > 32635) pcm = 32635;
        int exp, mant;
        if (pcm >= 256) {
            exp = 7;
            for (int m = 0x4000; (pcm & m) == 0 && exp > 1; m >>= 1) exp--;
            mant = (pcm >> (exp + 3)) & 0x0F;
        } else {
            exp = 0;
            mant = pcm >> 4;
        }
        return (byte) ((sign | exp << 4 | mant) ^ 0xD5);
    }

    /** size A-law bytes of a 440 Hz tone at 8 kHz, continuing from sample number start. */
    static byte[] tone(long start, int size) {
        byte[] b = new byte[size];
        for (int i = 0; i < size; i++) b[i] = alaw((int) (8000 * Math.sin(2 * Math.PI * 440 * (start + i) / 8000.0)));
        return b;
    }
}
