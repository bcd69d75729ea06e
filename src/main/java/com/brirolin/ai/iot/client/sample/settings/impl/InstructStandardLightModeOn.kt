/*
 * Sets the light mode to LightMode.ON, labelled as always on, through
 * LightsInstruction.updateMode; the callback shows a generic success text or hands the failure's
 * code and message to showError.
 */
package com.brirolin.ai.iot.client.sample.settings.impl

import android.app.Activity

import com.brirolin.core.device.facade.DeviceFacade
import com.brirolin.core.universal.instructions.LightsInstruction

internal class InstructStandardLightModeOn(activity: Activity, deviceFacade: DeviceFacade) :
    AbsInstructStandard(activity, deviceFacade) {

    override fun name(): String {
        return "灯光-设置-一直开启"
    }

    override fun instruct() {
        LightsInstruction(deviceFacade).updateMode(LightsInstruction.LightMode.ON) {
            if (it.success) {
                showSuccess("设置成功")
            } else {
                showError(it.code, it.message)
            }
        }
    }
}
