/*
 * Renders a binding configuration string as a QR code bitmap through
 * DeviceWiFiConfiguration.createQrCode. It returns null for an empty string or for a width or
 * height that is not positive.
 */
package com.brirolin.feature.binding.qrcode

import android.graphics.Bitmap
import android.text.TextUtils

import com.brirolin.module.add.wifi.DeviceWiFiConfiguration

import kotlin.jvm.JvmStatic

object DeviceBindingQrcode {
    @JvmStatic
    fun create(deviceBindingConfiguration: String, width: Int, height: Int): Bitmap? {
        if (!TextUtils.isEmpty(deviceBindingConfiguration) && width > 0 && height > 0) {
            return DeviceWiFiConfiguration.createQrCode(deviceBindingConfiguration, width, height)
        }
        return null
    }
}
