package com.brirolin.core.device.facade

/**
 * Connection state of one device as DeviceFacade reports it to its observers.
 */
data class ConnectStatus(
    val deviceId: String,
    val status: Status,
    val errorCode: Int = 0,
    val message: String = "",
)
