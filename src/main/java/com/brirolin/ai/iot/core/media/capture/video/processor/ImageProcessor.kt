package com.brirolin.ai.iot.core.media.capture.video.processor

/**
 * Works on each captured picture before it is encoded. The bytes are laid out as the encoder asks
 * (ImageUtil.NV21 or ImageUtil.YUV420SP); the result must keep that layout and size.
 */
interface ImageProcessor {
    fun process(image: ByteArray, width: Int, height: Int): ByteArray
}
