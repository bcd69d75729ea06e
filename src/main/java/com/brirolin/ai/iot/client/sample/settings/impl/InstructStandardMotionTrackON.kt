/*
 * Turns motion tracking on by sending Status.ON through a MotionTrackInstruction on the
 * deviceFacade, then shows a success message or the returned code and message.
 */
package com.brirolin.ai.iot.client.sample.settings.impl

import android.app.Activity
import com.brirolin.core.device.facade.DeviceFacade
import com.brirolin.core.universal.instructions.MotionTrackInstruction

class InstructStandardMotionTrackON (activity: Activity, deviceFacade: DeviceFacade) :
    AbsInstructStandard(activity, deviceFacade) {
    override fun name(): String {
        return "移动追踪-设置-开启"
    }

    override fun instruct() {
        // This matches the OFF action except for Status.ON and the success text, so a change to
        // one should be mirrored in the other.
        MotionTrackInstruction(deviceFacade).update(MotionTrackInstruction.Status.ON) {
            if (it.success) {
                showSuccess("打开移动追踪成功")
            } else {
                showError(it.code, it.message)
            }
        }
    }
}
