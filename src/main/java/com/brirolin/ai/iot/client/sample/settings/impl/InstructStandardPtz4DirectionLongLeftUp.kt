/*
 * Starts a continuous move toward the upper left with Direction.LEFT_UP; on success it dismisses
 * loading and shows a Tips message itself.
 */
package com.brirolin.ai.iot.client.sample.settings.impl

import android.app.Activity
import com.brirolin.base.toolkit.Tips
import com.brirolin.core.device.facade.DeviceFacade
import com.brirolin.core.universal.instructions.PtzInstruction

class InstructStandardPtz4DirectionLongLeftUp(activity: Activity, deviceFacade: DeviceFacade) :
    AbsInstructStandard(activity, deviceFacade) {
    override fun name(): String {
        return "云台-持续移动-左上"
    }

    override fun instruct() {
        PtzInstruction(deviceFacade).move(PtzInstruction.Direction.LEFT_UP) {
            if (it.success) {
                // As in the lower-left screen, success bypasses showSuccess() and calls
                // dismissLoading and then Tips.show, while failure still goes to showError.
                dismissLoading()
                Tips.show("成功")
            } else {
                showError(it.code, it.message)
            }
        }
    }
}
