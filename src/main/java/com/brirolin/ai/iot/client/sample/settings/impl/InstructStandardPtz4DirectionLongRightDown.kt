/*
 * Settings entry that issues a continuous right-down pan-tilt move through PtzInstruction. On
 * success it calls dismissLoading and shows Tips directly instead of showSuccess. On failure it
 * passes the result's code and message to showError.
 */
package com.brirolin.ai.iot.client.sample.settings.impl

import android.app.Activity
import com.brirolin.base.toolkit.Tips
import com.brirolin.core.device.facade.DeviceFacade
import com.brirolin.core.universal.instructions.PtzInstruction

class InstructStandardPtz4DirectionLongRightDown(activity: Activity, deviceFacade: DeviceFacade) :
    AbsInstructStandard(activity, deviceFacade) {
    override fun name(): String {
        // Label for this entry: PTZ, continuous move, right-down.
        return "云台-持续移动-右下"
    }

    override fun instruct() {
        val ptzInstruction = PtzInstruction(deviceFacade)
        ptzInstruction.move(PtzInstruction.Direction.RIGHT_DOWN) {
            if (it.success) {
                dismissLoading()
                Tips.show("成功")
            } else {
                showError(it.code, it.message)
            }
        }
    }
}
