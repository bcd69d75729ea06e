/*
 * Starts a continuous rightward move with PtzInstruction.move(Direction.RIGHT) and reports whether
 * the request succeeded; this class sends no stop command.
 */
package com.brirolin.ai.iot.client.sample.settings.impl

import android.app.Activity
import com.brirolin.core.device.facade.DeviceFacade
import com.brirolin.core.universal.instructions.PtzInstruction

class InstructStandardPtz4DirectionLongRight(activity: Activity, deviceFacade: DeviceFacade) :
    AbsInstructStandard(activity, deviceFacade) {
    override fun name(): String {
        return "云台-持续移动-向右"
    }

    override fun instruct() {
        PtzInstruction(deviceFacade).move(PtzInstruction.Direction.RIGHT) {
            if (it.success) {
                // Success is shown without text; a failure forwards the device's code and message.
                showSuccess()
            } else {
                showError(it.code, it.message)
            }
        }
    }
}
