package com.brirolin.ai.iot.core.media.capture.logging

/**
 * Where the capture classes log to; nothing is logged until setImpl is called.
 */
object MediaCaptureLogging {
    private var impl: Logging? = null

    @JvmStatic
    fun setImpl(logging: Logging?) {
        impl = logging
    }

    fun i(tag: String, message: String) {
        impl?.i(tag, message)
    }

    fun e(tag: String, message: String) {
        impl?.e(tag, message)
    }
}
