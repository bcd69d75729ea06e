/*
 * Returns true on the third isTripleClick call when each call is at most 500 ms after the previous
 * one, then resets. For example, calls at 1000, 1300 and 1700 ms give false, false, true.
 */
package com.brirolin.ai.iot.client.sample.configure

class TripleClickChecker {
    private var clickCount = 0
    private var lastClickTime: Long = 0
    private val MAX_INTERVAL = 500L // 毫秒

    fun isTripleClick(): Boolean {
        val currentTime = System.currentTimeMillis()
        if (currentTime - lastClickTime <= MAX_INTERVAL) {
            clickCount++
            if (clickCount == 3) {
                clickCount = 0
                return true
            }
        } else {
            clickCount = 1
        }
        lastClickTime = currentTime
        return false
    }
}
