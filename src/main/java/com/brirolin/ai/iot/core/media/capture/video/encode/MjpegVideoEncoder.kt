package com.brirolin.ai.iot.core.media.capture.video.encode

import android.graphics.ImageFormat
import android.graphics.Rect
import android.graphics.YuvImage
import com.brirolin.ai.iot.core.media.capture.video.CodecType
import com.brirolin.ai.iot.core.media.capture.video.VideoFrame
import com.brirolin.ai.iot.core.media.capture.video.VideoStreamEncoder
import com.brirolin.ai.iot.core.media.capture.video.utils.ImageUtil
import java.io.ByteArrayOutputStream

/**
 * Each picture becomes one JPEG, so every frame is a key frame.
 */
class MjpegVideoEncoder : VideoStreamEncoder {
    private companion object {
        const val QUALITY = 80
    }

    override val codecType = CodecType.MJPEG
    override val inputLayout = ImageUtil.NV21
    private var width = 0
    private var height = 0

    override fun start(width: Int, height: Int) {
        this.width = width
        this.height = height
    }

    override fun encode(image: ByteArray, timestampMs: Long, onFrame: (VideoFrame) -> Unit) {
        val out = ByteArrayOutputStream()
        YuvImage(image, ImageFormat.NV21, width, height, null).compressToJpeg(Rect(0, 0, width, height), QUALITY, out)
        onFrame(VideoFrame(codecType, out.toByteArray(), true, timestampMs))
    }

    override fun stop() {}
}
