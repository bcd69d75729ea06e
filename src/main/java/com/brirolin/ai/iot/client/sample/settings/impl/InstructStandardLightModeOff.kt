/*
 * Sets the light mode to LightMode.CLOSE, which this instruction labels as always off, and reports
 * a generic success text or the failure's code and message.
 */
package com.brirolin.ai.iot.client.sample.settings.impl

import android.app.Activity

import com.brirolin.core.device.facade.DeviceFacade
import com.brirolin.core.universal.instructions.LightsInstruction

internal class InstructStandardLightModeOff(activity: Activity, deviceFacade: DeviceFacade) :
    AbsInstructStandard(activity, deviceFacade) {

    override fun name(): String {
        return "灯光-设置-一直关闭"
    }

    override fun instruct() {
        LightsInstruction(deviceFacade).updateMode(LightsInstruction.LightMode.CLOSE) {
            if (it.success) {
                showSuccess("设置成功")
            } else {
                showError(it.code, it.message)
            }
        }
    }
}
