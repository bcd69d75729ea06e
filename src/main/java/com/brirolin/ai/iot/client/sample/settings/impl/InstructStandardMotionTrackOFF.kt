/*
 * Turns motion tracking off by sending Status.OFF through a MotionTrackInstruction on the
 * deviceFacade, then shows a success message or the returned code and message.
 */
package com.brirolin.ai.iot.client.sample.settings.impl

import android.app.Activity
import com.brirolin.core.device.facade.DeviceFacade
import com.brirolin.core.universal.instructions.MotionTrackInstruction

class InstructStandardMotionTrackOFF (activity: Activity, deviceFacade: DeviceFacade) :
    AbsInstructStandard(activity, deviceFacade) {
    override fun name(): String {
        return "移动追踪-设置-关闭"
    }

    override fun instruct() {
        // Status.OFF is the only argument besides the callback, and the result is read from the
        // callback's success flag.
        MotionTrackInstruction(deviceFacade).update(MotionTrackInstruction.Status.OFF) {
            if (it.success) {
                showSuccess("关闭移动追踪成功")
            } else {
                showError(it.code, it.message)
            }
        }
    }
}
