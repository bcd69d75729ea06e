/*
 * Starts a continuous leftward move with PtzInstruction.move(Direction.LEFT) and reports whether
 * the request succeeded; no stop command is sent from this class.
 */
package com.brirolin.ai.iot.client.sample.settings.impl

import android.app.Activity
import com.brirolin.core.device.facade.DeviceFacade
import com.brirolin.core.universal.instructions.PtzInstruction

class InstructStandardPtz4DirectionLongLeft(activity: Activity, deviceFacade: DeviceFacade) :
    AbsInstructStandard(activity, deviceFacade) {
    override fun name(): String {
        return "云台-持续移动-向左"
    }

    override fun instruct() {
        PtzInstruction(deviceFacade).move(PtzInstruction.Direction.LEFT) {
            if (it.success) {
                // No message text is given on success; failure passes the code and message on.
                showSuccess()
            } else {
                showError(it.code, it.message)
            }
        }
    }
}
