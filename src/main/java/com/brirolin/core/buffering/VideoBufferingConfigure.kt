package com.brirolin.core.buffering

/**
 * @suppress
 */
internal object VideoBufferingConfigure {

    /**
     * fixed buffer threshold, only used with [BufferMode.FIXED]
     */
    @JvmStatic var threshold = 500L

    /**
     * buffering mode
     */
    @JvmStatic var mode: BufferMode = BufferMode.AUTO

    /**
     * AUTO moves the threshold between these bounds, and equal values leave no room. The maximum
     * also limits the buffered span in every mode.
     */
    @JvmStatic var maxAdaptiveThreshold = 500L
    @JvmStatic var minAdaptiveThreshold = 500L
    /**
     * increase step when need add buffering time
     */
    @JvmStatic var adaptiveIncreaseStep = 100L
    /**
     * decrease step when need ease buffering time
     */
    @JvmStatic var adaptiveDecreaseStep = 50L

    /**
     * video duration dispatched directly, without buffering, after start
     */
    @JvmStatic var offOnStartThreshold = 0L
}
