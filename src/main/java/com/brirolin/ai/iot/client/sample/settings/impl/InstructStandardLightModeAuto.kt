/*
 * Sets the light mode to LightsInstruction.LightMode.AUTO; success shows a generic confirmation,
 * failure passes the code and message to showError.
 */
package com.brirolin.ai.iot.client.sample.settings.impl

import android.app.Activity

import com.brirolin.core.device.facade.DeviceFacade
import com.brirolin.core.universal.instructions.LightsInstruction

internal class InstructStandardLightModeAuto(activity: Activity, deviceFacade: DeviceFacade) :
    AbsInstructStandard(activity, deviceFacade) {

    override fun name(): String {
        return "灯光-设置-自动模式"
    }

    override fun instruct() {
        // Only the enum value differs from the ON and CLOSE variants.
        LightsInstruction(deviceFacade).updateMode(LightsInstruction.LightMode.AUTO) {
            if (it.success) {
                showSuccess("设置成功")
            } else {
                showError(it.code, it.message)
            }
        }
    }
}
