/*
 * Holds one numbered test run's timing, outcome and averages, with elapsed time derived from its
 * start and end timestamps.
 */
package com.brirolin.core.auto.test

data class TestRecord(
    val testIndex: Int,
    val startTimestamp: Long = 0,
    val endTimestamp: Long = 0,
    val success: Boolean = false,
    val errorMessage: String = "",
    val wakeUpDuration: Long = 0,
    var avgFps: Int = 0,
    var avgBitrate: Int = 0
) {
    /**
     * Start 1000 and end 1500 give 500; unset or reversed timestamps give 0.
     */
    val duration: Long get() = if (endTimestamp > startTimestamp) endTimestamp - startTimestamp else 0L

    val durationMs: Long get() = duration
}
