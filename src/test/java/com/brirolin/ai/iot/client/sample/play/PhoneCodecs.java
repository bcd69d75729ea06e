// Stands in for a phone's H.264 decoder and encoder where Robolectric has none: ShadowMediaCodec
// moves buffers but codes nothing, and MediaCodec.getImage is native. The decoder reads the picture
// size from each key frame's SPS and puts out that picture as YUV 4:2:0, which getOutputImage hands
// back as a YUV_420_888 Image. It does not read the slice data: the camera stand-in's pictures are
// all I_16x16 DC-predicted macroblocks with no residual, which decode to mid-grey (128) everywhere.
// The encoder codes each NV12 picture losslessly as one IDR slice of I_PCM macroblocks behind an
// SPS and PPS (Baseline), and flags it a key frame.
package com.brirolin.ai.iot.client.sample.play;

import android.graphics.ImageFormat;
import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import com.brirolin.stubs.camera.CameraMedia;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;

@Implements(MediaCodec.class)
public class PhoneCodecs extends ShadowMediaCodec {
    /** Size of the last decoded picture (the SPS gives it; every key frame carries one). */
    static volatile int width, height;

    private int idrPicId;

    /** Registers the decoder under the names the project asks MediaCodec for, and the encoder in the codec list. */
    public static void install() {
        for (String name : new String[]{"c2.android.avc.decoder", "OMX.google.h264.decoder"}) {
            addDecoder(name, new CodecConfig(64 * 1024, 64 * 1024, PhoneCodecs::decode));
        }
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("c2.android.avc.encoder").setIsEncoder(true)
                .setIsSoftwareOnly(true).setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 320, 240)).setIsEncoder(true)
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar}).build()).build());
        addEncoder("c2.android.avc.encoder", new CodecConfig(256 * 1024, 256 * 1024, (in, out) -> out.put(in)));
    }

    /** An H.264 encoder's output (only an encoder is configured with a bit rate) is the raw picture; it is coded here. */
    @Implementation
    protected int native_dequeueOutputBuffer(MediaCodec.BufferInfo info, long timeoutUs) {
        int index = super.native_dequeueOutputBuffer(info, timeoutUs);
        MediaFormat format = getOutputFormat();
        if (index >= 0 && format != null && format.containsKey(MediaFormat.KEY_BIT_RATE)
                && MediaFormat.MIMETYPE_VIDEO_AVC.equals(format.getString(MediaFormat.KEY_MIME))) {
            ByteBuffer b = getBuffer(false, index);
            byte[] picture = new byte[info.size];
            ((ByteBuffer) b.position(info.offset)).get(picture);
            byte[] frame = encode(picture, format.getInteger(MediaFormat.KEY_WIDTH), format.getInteger(MediaFormat.KEY_HEIGHT), idrPicId++);
            b.clear();
            b.put(frame).flip();
            info.set(0, frame.length, info.presentationTimeUs, info.flags | MediaCodec.BUFFER_FLAG_KEY_FRAME);
        }
        return index;
    }

    /** SPS, PPS and an IDR slice whose macroblocks are I_PCM: each one's samples as they are. */
    static byte[] encode(byte[] nv12, int w, int h, int idrPicId) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        CameraMedia.Bits s = CameraMedia.keyFrameStart(o, 30, w, h, idrPicId);  // level 3.0
        for (int my = 0; my < h / 16; my++) {
            for (int mx = 0; mx < w / 16; mx++) {
                s.ue(25).align();  // I_PCM, then pcm_alignment_zero_bit
                for (int y = 0; y < 16; y++) for (int x = 0; x < 16; x++) s.u(nv12[(my * 16 + y) * w + mx * 16 + x] & 0xff, 8);
                for (int c = 0; c < 2; c++) {  // Cb then Cr, interleaved in NV12
                    for (int y = 0; y < 8; y++) for (int x = 0; x < 8; x++) s.u(nv12[w * h + (my * 8 + y) * w + (mx * 8 + x) * 2 + c] & 0xff, 8);
                }
            }
        }
        CameraMedia.nal(o, 0x65, s.trailing());
        return o.toByteArray();
    }

    static void decode(ByteBuffer in, ByteBuffer out) {
        byte[] au = new byte[in.remaining()];
        in.get(au);
        for (int i = 0; i + 4 < au.length; i++) {
            if (au[i] == 0 && au[i + 1] == 0 && au[i + 2] == 1 && (au[i + 3] & 0x1f) == 7) {
                sps(Arrays.copyOfRange(au, i + 4, Math.min(au.length, i + 40)));
                byte[] picture = new byte[width * height * 3 / 2];
                Arrays.fill(picture, (byte) 128);
                out.put(picture);
                return;
            }
        }
    }

    /** Reads pic_width_in_mbs and pic_height_in_map_units from an SPS (profiles without chroma_format_idc). */
    private static void sps(byte[] rbsp) {
        int[] pos = {24};  // after profile_idc, constraint flags and level_idc
        ue(rbsp, pos);  // seq_parameter_set_id
        ue(rbsp, pos);  // log2_max_frame_num_minus4
        if (ue(rbsp, pos) == 0) ue(rbsp, pos);  // pic_order_cnt_type 0 has log2_max_pic_order_cnt_lsb_minus4
        ue(rbsp, pos);  // max_num_ref_frames
        pos[0]++;  // gaps_in_frame_num_value_allowed_flag
        width = (ue(rbsp, pos) + 1) * 16;
        height = (ue(rbsp, pos) + 1) * 16;
    }

    private static int ue(byte[] b, int[] pos) {
        int zeros = 0;
        while (bit(b, pos[0]++) == 0) zeros++;
        int v = 0;
        for (int i = 0; i < zeros; i++) v = v << 1 | bit(b, pos[0]++);
        return (1 << zeros) - 1 + v;
    }

    private static int bit(byte[] b, int n) {
        return b[n / 8] >> (7 - n % 8) & 1;
    }

    @Implementation
    protected Image getImage(boolean input, int index) {
        ByteBuffer buffer = getBuffer(input, index);
        return input || buffer == null ? null : new Yuv420(buffer.duplicate(), width, height);
    }

    /** The decoded picture as planes Y, U, V, each packed (pixel stride 1). */
    static final class Yuv420 extends Image {
        final Plane[] planes;
        final int w, h;

        Yuv420(ByteBuffer data, int w, int h) {
            this.w = w;
            this.h = h;
            int y = w * h;
            planes = new Plane[]{plane(data, 0, y, w), plane(data, y, y / 4, w / 2), plane(data, y + y / 4, y / 4, w / 2)};
        }

        private static Plane plane(ByteBuffer data, int offset, int size, int rowStride) {
            ByteBuffer b = ((ByteBuffer) data.position(offset)).slice();
            b.limit(size);
            return new Plane() {
                @Override
                public int getRowStride() {
                    return rowStride;
                }

                @Override
                public int getPixelStride() {
                    return 1;
                }

                @Override
                public ByteBuffer getBuffer() {
                    return b.slice();
                }
            };
        }

        @Override
        public int getFormat() {
            return ImageFormat.YUV_420_888;
        }

        @Override
        public int getWidth() {
            return w;
        }

        @Override
        public int getHeight() {
            return h;
        }

        @Override
        public long getTimestamp() {
            return 0;
        }

        @Override
        public int getTransform() {
            return 0;
        }

        @Override
        public int getScalingMode() {
            return 0;
        }

        @Override
        public Plane[] getPlanes() {
            return planes;
        }

        @Override
        public void close() {
        }
    }
}
