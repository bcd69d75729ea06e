/*
 * Queries the current night vision mode through the deviceFacade and shows it after a fixed
 * prefix, or shows the error code and message.
 */
package com.brirolin.ai.iot.client.sample.settings.impl

import android.app.Activity
import com.brirolin.core.device.facade.DeviceFacade
import com.brirolin.core.universal.instructions.NightVisionInstruction

class InstructStandardNightVisionModeCurrent(activity: Activity, deviceFacade: DeviceFacade) :
    AbsInstructStandard(activity, deviceFacade) {
    override fun name(): String {
        return "夜视-查询当前模式"
    }

    override fun instruct() {
        NightVisionInstruction(deviceFacade).currentMode {
            if (it.success) {
                // Concatenation turns it.data into text, so a null mode prints as null rather than
                // failing.
                showSuccess("当前模式: " + it.data)
            } else {
                showError(it.code, it.message)
            }
        }
    }
}
