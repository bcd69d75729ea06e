/*
 * Reads the current motion-tracking state through a MotionTrackInstruction built on the
 * deviceFacade and shows its text form, or the error code and message.
 */
package com.brirolin.ai.iot.client.sample.settings.impl

import android.app.Activity
import com.brirolin.core.device.facade.DeviceFacade
import com.brirolin.core.universal.instructions.MotionTrackInstruction

class InstructStandardMotionTrackCurrent(activity: Activity, deviceFacade: DeviceFacade) :
    AbsInstructStandard(activity, deviceFacade) {
    override fun name(): String {
        return "移动追踪-查询状态"
    }

    override fun instruct() {
        MotionTrackInstruction(deviceFacade).current { resp ->
            if (resp.success) {
                // resp.data is shown through toString, and when it is null the literal text null
                // is shown, so a success without data still produces a message.
                showSuccess(resp.data?.toString() ?: "null")
            } else {
                showError(resp.code, resp.message)
            }
        }
    }
}
