/*
 * Settings entry that stops pan-tilt motion by calling move with Direction.STOP rather than a
 * separate stop method. It then routes the result to showSuccess, or to showError with its code
 * and message.
 */
package com.brirolin.ai.iot.client.sample.settings.impl

import android.app.Activity
import com.brirolin.core.device.facade.DeviceFacade
import com.brirolin.core.universal.instructions.PtzInstruction

class InstructStandardPtz4DirectionStop (activity: Activity, deviceFacade: DeviceFacade) :
    AbsInstructStandard(activity, deviceFacade) {
    override fun name(): String {
        return "云台-停止移动"
    }

    override fun instruct() {
        val ptzInstruction = PtzInstruction(deviceFacade)
        ptzInstruction.move(PtzInstruction.Direction.STOP) {
            if (it.success) {
                showSuccess()
            } else {
                showError(it.code, it.message)
            }
        }
    }
}
