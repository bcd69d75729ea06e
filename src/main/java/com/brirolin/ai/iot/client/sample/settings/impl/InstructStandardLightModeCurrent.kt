/*
 * Reads the current light mode with LightsInstruction.currentMode and prints the returned data
 * through its string form, so a null result appears as null; errors go to showError.
 */
package com.brirolin.ai.iot.client.sample.settings.impl

import android.app.Activity

import com.brirolin.core.device.facade.DeviceFacade
import com.brirolin.core.universal.instructions.LightsInstruction

internal class InstructStandardLightModeCurrent(activity: Activity, deviceFacade: DeviceFacade) :
    AbsInstructStandard(activity, deviceFacade) {

    override fun name(): String {
        return "灯光-查询当前模式"
    }

    override fun instruct() {
        LightsInstruction(deviceFacade).currentMode {
            if (it.success) {
                showSuccess("当前模式: ${it.data}")
            } else {
                showError(it.code, it.message)
            }
        }
    }
}
