/*
 * Sets the power frequency to Hz._50 with one update call and reports the result; it differs from
 * the 60 Hz screen only in the enum value and its label.
 */
package com.brirolin.ai.iot.client.sample.settings.impl

import android.app.Activity
import com.brirolin.core.device.facade.DeviceFacade
import com.brirolin.core.universal.instructions.PowerFrequencyInstruction

class InstructStandardPowerUpdate50Hz(activity: Activity, deviceFacade: DeviceFacade) :
    AbsInstructStandard(activity, deviceFacade) {
    override fun name(): String {
        return "电源频率-更新-50Hz"
    }

    override fun instruct() {
        PowerFrequencyInstruction(deviceFacade).update(PowerFrequencyInstruction.Hz._50) {
            if (it.success) {
                showSuccess("设置电源频率成功")
            } else {
                // Both the device's code and its message are passed to showError, so the wording
                // is not decided here.
                showError(it.code, it.message)
            }
        }
    }
}
