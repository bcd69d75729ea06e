/*
 * Fetches the WiFi networks near the device and summarises them, reporting the count plus the
 * first entry's ssid and signal, or a separate message when the list is empty.
 */
package com.brirolin.ai.iot.client.sample.settings.impl

import android.app.Activity

import com.brirolin.core.device.facade.DeviceFacade
import com.brirolin.core.universal.instructions.WiFiInstruction

/**
 * 设备附近存在的 WiFi 列表
 */
class InstructStandardWifiNearBy(activity: Activity, deviceFacade: DeviceFacade) :
    AbsInstructStandard(activity, deviceFacade) {

    override fun name(): String = "WiFi-查询附近的WiFi列表"

    override fun instruct() {
        WiFiInstruction(deviceFacade).nearby {
            if (it.success) {
                // Only a non-null empty list matches here; a null data makes size null, which is
                // not 0, so the else branch shows null for the count and the first entry.
                if (it.data?.size == 0) {
                    showSuccess("返回的附近的WiFi列表为空")
                } else {
                    showSuccess(
                        "一共找到${it.data?.size}个WiFi，\n" +
                                "第一个是${it.data?.get(0)?.ssid}, " +
                                "信号强度为${
                                    it.data?.get(0)?.signal
                                }"
                    )
                }
            } else {
                showError(it.code, it.message)
            }
        }
    }
}
