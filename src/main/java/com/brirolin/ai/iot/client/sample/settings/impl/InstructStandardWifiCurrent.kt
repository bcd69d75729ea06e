/*
 * Fetches the WiFi connection the device is currently on and shows its ssid and signal on success,
 * or the error code and message on failure.
 */
package com.brirolin.ai.iot.client.sample.settings.impl

import android.app.Activity

import com.brirolin.core.device.facade.DeviceFacade
import com.brirolin.core.universal.instructions.WiFiInstruction

/**
 * 设备当前连接的 WiFi 信息
 */
class InstructStandardWifiCurrent(activity: Activity, deviceFacade: DeviceFacade) :
    AbsInstructStandard(activity, deviceFacade) {

    override fun name(): String = "WiFi-查询当前Wifi信息"

    override fun instruct() {
        WiFiInstruction(deviceFacade).current {
            if (it.success) {
                // Both fields are read through data?, so a null data shows null for each.
                showSuccess("名称：${it.data?.ssid} ， 信号：${it.data?.signal}")
            } else {
                showError(it.code, it.message)
            }
        }
    }
}
