/*
 * Asks PictureInstruction for the current picture mode and reports it, putting the returned data
 * into the message through its string form.
 */
package com.brirolin.ai.iot.client.sample.settings.impl

import android.app.Activity
import com.brirolin.core.device.facade.DeviceFacade
import com.brirolin.core.universal.instructions.PictureInstruction

class InstructStandardPictureCurrentMode(activity: Activity, deviceFacade: DeviceFacade) :
    AbsInstructStandard(activity, deviceFacade) {
    override fun name(): String {
        return "画面-查询当前模式"
    }

    override fun instruct() {
        // currentMode takes only the 0 argument, and its result arrives in this callback rather
        // than as a return value.
        PictureInstruction(deviceFacade).currentMode(0) {
            if (it.success) {
                showSuccess("查询成功：当前模式为：${it.data}")
            } else {
                showSuccess("查询失败：${it.code}")
            }
        }
    }
}
