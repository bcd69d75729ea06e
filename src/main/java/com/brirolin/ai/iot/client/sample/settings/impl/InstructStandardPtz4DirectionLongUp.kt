/*
 * Settings entry that issues a continuous upward pan-tilt move through PtzInstruction. It routes
 * the callback result to showSuccess, or to showError with its code and message.
 */
package com.brirolin.ai.iot.client.sample.settings.impl

import android.app.Activity
import com.brirolin.core.device.facade.DeviceFacade
import com.brirolin.core.universal.instructions.PtzInstruction

class InstructStandardPtz4DirectionLongUp (activity: Activity, deviceFacade: DeviceFacade) :
    AbsInstructStandard(activity, deviceFacade) {

    override fun name(): String {
        // Label for this entry: PTZ, continuous move, up.
        return "云台-持续移动-向上"
    }

    override fun instruct() {
        val ptzInstruction = PtzInstruction(deviceFacade)
        ptzInstruction.move(PtzInstruction.Direction.UP) {
            if (it.success) {
                showSuccess()
            } else {
                showError(it.code, it.message)
            }
        }
    }
}
