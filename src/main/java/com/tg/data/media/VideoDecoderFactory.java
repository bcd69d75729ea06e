/*
 * Maps a codec id to the VideoDecoder subclass that will handle it.
 */
package com.tg.data.media;

public class VideoDecoderFactory {

    /**
     * 创建视频解码器
     *
     * @param nCodeId 视频解码器ID
     */
    public static VideoDecoder create(int nCodeId) {
        // Equivalent to passing false, so ids other than the MJPEG ones get DefaultVideoDecoder.
        return create(nCodeId, false);
    }

    /**
     * 创建视频解码器
     *
     * @param nCodeId       视频解码器ID
     * @param isHwDecodeImage 是否优先硬解MJPEG视频
     */

    public static VideoDecoder create(int nCodeId, boolean isHwDecodeImage) {
        // Ids 79 and 12 give MjpegVideoDecoder and 10 gives MjpegJidVideoDecoder, and these are
        // checked first, so isHwDecodeImage only affects the other ids.
        if (79 == nCodeId || 12 == nCodeId) {
            // MJPEG
            return new MjpegVideoDecoder();
        } else if (10 == nCodeId) {
            // Jid MJPEG
            return new MjpegJidVideoDecoder();
        } else if (isHwDecodeImage) {
            return new HwImageVideoDecoder();
        } else {
            return new DefaultVideoDecoder();
        }
    }
}
