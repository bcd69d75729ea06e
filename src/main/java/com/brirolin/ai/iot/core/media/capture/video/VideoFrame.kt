package com.brirolin.ai.iot.core.media.capture.video

/**
 * One encoded frame: an H.264 access unit (key frames carry SPS/PPS in front) or a JPEG picture.
 */
class VideoFrame(
    val codecType: CodecType,
    val buffer: ByteArray,
    val keyFrame: Boolean,
    val timestampMs: Long
)
