package com.brirolin.core.device.facade

/**
 * Decides whether DeviceFacade retries after a failed connection.
 */
abstract class ReconnectStrategy {
    abstract fun shouldReconnect(): Boolean

    abstract fun reset()
}
