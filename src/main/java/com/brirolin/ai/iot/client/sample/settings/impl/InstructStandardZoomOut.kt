/*
 * Sends a continuous zoom-out instruction to the device and shows plain success, or the error code
 * and message the device returns.
 */
package com.brirolin.ai.iot.client.sample.settings.impl

import android.app.Activity

import com.brirolin.core.device.facade.DeviceFacade
import com.brirolin.core.universal.instructions.ZoomInstruction

/**
 * Description: 变焦命令-持续缩小
 */
class InstructStandardZoomOut(activity: Activity, deviceFacade: DeviceFacade): AbsInstructStandard(activity, deviceFacade) {
    override fun name(): String {
        return "变焦-设置-持续缩小"
    }

    override fun instruct() {
        val instruction = ZoomInstruction(deviceFacade)
        // Matches the zoom-in command except for the method called, and passes the same argument
        // 0.
        instruction.zoomOutContinuous(0) { callback ->
            if (callback.success) {
                showSuccess()
            } else {
                showError(callback.code, callback.message)
            }
        }
    }
}
