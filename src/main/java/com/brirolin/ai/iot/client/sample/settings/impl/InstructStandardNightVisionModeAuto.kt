/*
 * Sets night vision to AUTO mode through a NightVisionInstruction on the deviceFacade, then shows
 * a generic success message or the returned code and message.
 */
package com.brirolin.ai.iot.client.sample.settings.impl

import android.app.Activity
import com.brirolin.core.device.facade.DeviceFacade
import com.brirolin.core.universal.instructions.NightVisionInstruction

class InstructStandardNightVisionModeAuto(activity: Activity, deviceFacade: DeviceFacade) :
    AbsInstructStandard(activity, deviceFacade) {
    override fun name(): String {
        return "夜视-设置-自动"
    }

    override fun instruct() {
        // The ON, OFF and AUTO night vision actions all share this call and differ only in the
        // NightVisionMode value passed.
        NightVisionInstruction(deviceFacade).updateMode(
            NightVisionInstruction.NightVisionMode.AUTO
        ) {
            if (it.success) {
                showSuccess("设置成功")
            } else {
                showError(it.code, it.message)
            }
        }
    }
}
