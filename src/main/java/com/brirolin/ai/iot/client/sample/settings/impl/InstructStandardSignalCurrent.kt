/*
 * Queries the device's network connection type and signal strength and shows both as text, mapping
 * the numeric network type to a label and showing the signal level unconverted.
 */
package com.brirolin.ai.iot.client.sample.settings.impl

import android.app.Activity

import com.brirolin.core.device.facade.DeviceFacade
import com.brirolin.core.universal.instructions.SignalLevelInstruction

class InstructStandardSignalCurrent(activity: Activity, deviceFacade: DeviceFacade) : AbsInstructStandard(activity, deviceFacade) {
    override fun name(): String = "查询信号与联网方式"

    override fun instruct() {
        SignalLevelInstruction(deviceFacade).current {
            if (it.success) {
                // 0 maps to wired, 1 to Wifi and 2 to 4G; any other value, including null data,
                // shows as unknown.
                val networkType = when (it.data?.networkType) {
                    0 -> "有线"
                    1 -> "Wifi"
                    2 -> "4G"
                    else -> {
                        "未知"
                    }
                }
                // The signal level is printed unchanged; the appended text says it ranges from 0
                // to 100.
                showSuccess("联网类型: $networkType 信号强度: ${it.data?.signalLevel}\n\n\n" +
                        "信号强度说明：\n取值范围0-100"
                )
            } else {
                showError(it.code, it.message)
            }
        }
    }
}
