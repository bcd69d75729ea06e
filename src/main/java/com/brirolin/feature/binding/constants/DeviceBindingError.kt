/*
 * Integer codes for device-binding failures: access-point problems, an overall timeout, and Wi-Fi,
 * location permission or Bluetooth being unavailable.
 */
package com.brirolin.feature.binding.constants

object DeviceBindingError {
    const val ERROR_ACCESS_POINT_NOT_EXIST = 2
    const val ERROR_ACCESS_POINT_PASSWORD_REQUIRED = 3
    const val ERROR_ACCESS_POINT_CONNECT_TIMEOUT = 4
    const val ERROR_ACCESS_POINT_POST_FAILED = 5
    /**
     * DeviceBindingQuery reports this same value, written as a literal, when polling times out.
     */
    const val ERROR_TIMEOUT = 6
    const val ERROR_WIFI_NOT_ENABLED = 7
    const val ERROR_LOCATION_PERMISSION_NOT_GRANTED = 8
    const val ERROR_BLUETOOTH_NOT_ENABLED = 9
}
