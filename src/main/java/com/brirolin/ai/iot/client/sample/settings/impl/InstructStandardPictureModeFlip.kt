/*
 * Sends a single updateMode request for PictureMode.FLIP_MIRROR with 0 as the second argument, and
 * reports the outcome from the callback.
 */
package com.brirolin.ai.iot.client.sample.settings.impl

import android.app.Activity
import com.brirolin.core.device.facade.DeviceFacade
import com.brirolin.core.universal.instructions.PictureInstruction

class InstructStandardPictureModeFlip(activity: Activity, deviceFacade: DeviceFacade) :
    AbsInstructStandard(activity, deviceFacade) {
    override fun name(): String {
        return "画面-设置-180度"
    }

    override fun instruct() {
        PictureInstruction(deviceFacade).updateMode(PictureInstruction.PictureMode.FLIP_MIRROR, 0) {
            if (it.success) {
                showSuccess("设置成功")
            } else {
                // The failure text carries only it.code, not it.message as the power and preset
                // screens pass on.
                showSuccess("设置失败：${it.code}")
            }
        }
    }
}
