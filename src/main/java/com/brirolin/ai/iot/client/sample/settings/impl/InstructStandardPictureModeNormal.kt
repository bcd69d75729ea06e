/*
 * Sends a single updateMode request for PictureMode.NORMAL and reports the outcome from the
 * callback, with the error code on failure.
 */
package com.brirolin.ai.iot.client.sample.settings.impl

import android.app.Activity
import com.brirolin.core.device.facade.DeviceFacade
import com.brirolin.core.universal.instructions.PictureInstruction

class InstructStandardPictureModeNormal(activity: Activity, deviceFacade: DeviceFacade) :
    AbsInstructStandard(activity, deviceFacade) {
    override fun name(): String {
        return "画面-设置-正常"
    }

    override fun instruct() {
        // The mode comes first and 0 second, whereas currentMode takes only the 0.
        PictureInstruction(deviceFacade).updateMode(PictureInstruction.PictureMode.NORMAL, 0) {
            if (it.success) {
                showSuccess("设置成功")
            } else {
                showSuccess("设置失败：${it.code}")
            }
        }
    }
}
