package com.brirolin.ai.iot.core.media.capture.video

interface CaptureObserver {
    fun onError(code: Int, message: String)

    /**
     * The first encoded frame is ready; size is its width and height.
     */
    fun onInitialFramePrepared(size: Pair<Int, Int>)

    fun onPrepared(frame: VideoFrame)
}
