/*
 * Sends a stop-zoom instruction to the device and shows plain success, or the error code and
 * message the device returns.
 */
package com.brirolin.ai.iot.client.sample.settings.impl

import android.app.Activity

import com.brirolin.core.device.facade.DeviceFacade
import com.brirolin.core.universal.instructions.ZoomInstruction

/**
 * Description: 变焦命令-停止变焦
 */
class InstructStandardZoomStop(activity: Activity, deviceFacade: DeviceFacade): AbsInstructStandard(activity, deviceFacade) {
    override fun name(): String {
        return "变焦-设置-停止变焦"
    }

    override fun instruct() {
        val instruction = ZoomInstruction(deviceFacade)
        // Passes the same argument 0 as the continuous zoom-in and zoom-out commands.
        instruction.zoomStop(0) { callback ->
            if (callback.success) {
                showSuccess()
            } else {
                showError(callback.code, callback.message)
            }
        }
    }
}
