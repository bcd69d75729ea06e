/*
 * Starts a continuous move toward the lower left with Direction.LEFT_DOWN; on success it dismisses
 * loading and shows a Tips message itself.
 */
package com.brirolin.ai.iot.client.sample.settings.impl

import android.app.Activity
import com.brirolin.base.toolkit.Tips
import com.brirolin.core.device.facade.DeviceFacade
import com.brirolin.core.universal.instructions.PtzInstruction

class InstructStandardPtz4DirectionLongLeftDown(activity: Activity, deviceFacade: DeviceFacade) :
    AbsInstructStandard(activity, deviceFacade) {
    override fun name(): String {
        return "云台-持续移动-左下"
    }

    override fun instruct() {
        PtzInstruction(deviceFacade).move(PtzInstruction.Direction.LEFT_DOWN) {
            if (it.success) {
                // Success goes through dismissLoading and Tips.show instead of showSuccess(),
                // while failure still uses showError.
                dismissLoading()
                Tips.show("成功")
            } else {
                showError(it.code, it.message)
            }
        }
    }
}
