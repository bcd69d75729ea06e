package com.brirolin.ai.iot.core.media.capture.video.encode

import android.media.MediaCodec
import android.media.MediaCodecList

/**
 * H.264 through the platform's software encoder (c2.android / OMX.google), which behaves the same
 * on every phone; falls back to the default encoder when there is none.
 */
class SoftwareAvcVideoEncoder : HardwareAvcVideoEncoder() {

    override fun createCodec(): MediaCodec {
        val name = MediaCodecList(MediaCodecList.REGULAR_CODECS).codecInfos.firstOrNull { info ->
            info.isEncoder && info.isSoftwareOnly && info.supportedTypes.any { it.equals(MIME, ignoreCase = true) }
        }?.name
        return if (name != null) MediaCodec.createByCodecName(name) else super.createCodec()
    }
}
