/*
 * Keeps the last received and rendered frame timestamps; calculate divides their difference by
 * 1000, truncated to one decimal (1570 gives 1.5).
 */
package com.brirolin.core.buffering

/**
 * @suppress
 */
internal object VideoRenderDelayStatistic {
    @JvmStatic var lastReceivedFrameTimestamp = 0L
    @JvmStatic var lastRenderedFrameTimestamp = 0L

    @JvmStatic
    fun calculate(): Double {
        val diff = lastReceivedFrameTimestamp - lastRenderedFrameTimestamp
        return (diff / 1000.0 * 10).toInt() / 10.0
    }
}
