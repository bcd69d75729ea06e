package com.brirolin.core.universal.instructions

/**
 * Progress of a DevicePing run.
 */
interface PingCallback {
    fun onPingStart()

    fun onPingEnd(result: String)

    fun onPingComplete(result: String)
}
