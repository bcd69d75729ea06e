package com.brirolin.iot.core.data.statistics

/**
 * Sends the statistics requests somewhere.
 */
interface Reporter {
    fun enqueue(request: Request)
}
