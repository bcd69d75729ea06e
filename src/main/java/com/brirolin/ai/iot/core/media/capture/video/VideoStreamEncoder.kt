package com.brirolin.ai.iot.core.media.capture.video

interface VideoStreamEncoder {
    val codecType: CodecType

    /**
     * The byte layout encode() takes: ImageUtil.NV21 or ImageUtil.YUV420SP.
     */
    val inputLayout: Int

    fun start(width: Int, height: Int)

    /**
     * Hands each frame that comes out of the encoder to onFrame.
     */
    fun encode(image: ByteArray, timestampMs: Long, onFrame: (VideoFrame) -> Unit)

    fun stop()
}
