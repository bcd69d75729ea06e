/*
 * Samples randomly, returning true for about percent out of 100 calls, never at 0 or below and
 * always at 100 or above.
 */
package com.brirolin.iot.core.data.statistics.builtin

import com.brirolin.iot.core.data.statistics.SampleStrategy

import java.util.concurrent.ThreadLocalRandom

class SampleStrategyByPercent(private val percent: Int) : SampleStrategy {

    override fun sample(): Boolean {
        if (percent <= 0) {
            return false
        }
        if (percent >= 100) {
            return true
        }
        val current = ThreadLocalRandom.current()
        // The draw is from 1 to 100 inclusive.
        val next = current.nextInt(1, 101)
        // Example: with percent 30, draws 1 to 30 pass, 30 of 100 values.
        return next <= percent
    }

}
