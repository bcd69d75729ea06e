package com.brirolin.iot.core.data.statistics

/**
 * Decides for each request whether it is reported.
 */
interface SampleStrategy {
    fun sample(): Boolean
}
