/*
 * Allows reconnection only within a window that opens on the first shouldReconnect call. After
 * LIMIT_TIMEOUT (30 s) on the main looper, shouldReconnect returns false until reset is called.
 */
package com.brirolin.core.device.facade

import android.os.Handler
import android.os.Looper

class LimitReconnectStrategy : ReconnectStrategy() {
    private var countdownStart = false
    private var timeout = false
    private val timeoutHandler: Handler = Handler(Looper.getMainLooper())

    private companion object {
        @Deprecated("")
        const val LIMIT_TIMEOUT: Long = 30000L
    }

    override fun shouldReconnect(): Boolean {
        if (!countdownStart) {
            // Clearing any stale timer first makes the window start from this call.
            reset()
            timeoutHandler.postDelayed({
                timeout = true
            }, LIMIT_TIMEOUT)
            countdownStart = true
        }
        return !timeout
    }

    override fun reset() {
        timeout = false
        countdownStart = false
        timeoutHandler.removeCallbacksAndMessages(null)
    }
}
