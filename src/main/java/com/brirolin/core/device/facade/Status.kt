/*
 * Connection states of a device session, including failure causes.
 */
package com.brirolin.core.device.facade

enum class Status {
    NONE,
    CONNECTING,
    RETRYING,
    SUCCESS,
    FAILED,
    DISCONNECTED_BY_DEVICE,
    TOKEN_UNAVAILABLE,
}
