/*
 * Sets the power frequency to Hz._60 with one update call; the callback shows a fixed success text
 * or passes the code and message to showError.
 */
package com.brirolin.ai.iot.client.sample.settings.impl

import android.app.Activity
import com.brirolin.core.device.facade.DeviceFacade
import com.brirolin.core.universal.instructions.PowerFrequencyInstruction

class InstructStandardPowerUpdate60Hz(activity: Activity, deviceFacade: DeviceFacade) :
    AbsInstructStandard(activity, deviceFacade) {
    override fun name(): String {
        return "电源频率-更新-60Hz"
    }

    override fun instruct() {
        PowerFrequencyInstruction(deviceFacade).update(PowerFrequencyInstruction.Hz._60) {
            if (it.success) {
                // The success text matches the 50 Hz screen's, so the message does not say which
                // value was set.
                showSuccess("设置电源频率成功")
            } else {
                showError(it.code, it.message)
            }
        }
    }
}
