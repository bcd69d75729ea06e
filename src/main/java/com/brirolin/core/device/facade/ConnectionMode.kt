package com.brirolin.core.device.facade

/**
 * How DeviceFacade reaches the device: over the internet, on the LAN, or on the LAN by WebRTC.
 */
enum class ConnectionMode {
    INTERNET,
    LAN,
    LANRTC,
}
