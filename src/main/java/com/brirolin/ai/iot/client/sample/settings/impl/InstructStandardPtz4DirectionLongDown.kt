/*
 * Starts a continuous downward move with PtzInstruction.move(Direction.DOWN) and reports only
 * whether the request succeeded; this class sends no stop command.
 */
package com.brirolin.ai.iot.client.sample.settings.impl

import android.app.Activity
import com.brirolin.core.device.facade.DeviceFacade
import com.brirolin.core.universal.instructions.PtzInstruction

class InstructStandardPtz4DirectionLongDown(activity: Activity, deviceFacade: DeviceFacade) :
    AbsInstructStandard(activity, deviceFacade) {
    override fun name(): String {
        return "云台-持续移动-向下"
    }

    override fun instruct() {
        PtzInstruction(deviceFacade).move(PtzInstruction.Direction.DOWN) {
            if (it.success) {
                // showSuccess is called with no text, unlike most of the other screens here.
                showSuccess()
            } else {
                showError(it.code, it.message)
            }
        }
    }
}
