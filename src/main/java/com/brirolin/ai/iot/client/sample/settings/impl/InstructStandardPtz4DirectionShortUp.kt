/*
 * Settings entry that sends a short upward pan-tilt step through PtzInstruction, which is built
 * fresh from deviceFacade on each instruct call. The result goes to showSuccess or to showError.
 */
package com.brirolin.ai.iot.client.sample.settings.impl

import android.app.Activity
import com.brirolin.core.device.facade.DeviceFacade
import com.brirolin.core.universal.instructions.PtzInstruction

class InstructStandardPtz4DirectionShortUp (activity: Activity, deviceFacade: DeviceFacade) :
    AbsInstructStandard(activity, deviceFacade) {

    override fun name(): String {
        // Label for this entry: PTZ, brief move, up.
        return "云台-短暂移动-向上"
    }

    override fun instruct() {
        val ptzInstruction = PtzInstruction(deviceFacade)
        ptzInstruction.move(PtzInstruction.Direction.SHORT_UP) {
            if (it.success) {
                showSuccess()
            } else {
                showError(it.code, it.message)
            }
        }
    }
}
