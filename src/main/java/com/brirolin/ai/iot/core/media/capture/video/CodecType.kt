package com.brirolin.ai.iot.core.media.capture.video

enum class CodecType {
    AVC,
    MJPEG
}
