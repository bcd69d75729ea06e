/*
 * Sends a continuous zoom-in instruction to the device and shows plain success, or the error code
 * and message the device returns.
 */
package com.brirolin.ai.iot.client.sample.settings.impl

import android.app.Activity

import com.brirolin.core.device.facade.DeviceFacade
import com.brirolin.core.universal.instructions.ZoomInstruction

/**
 * Description: 变焦命令-持续放大
 */
class InstructStandardZoomIn(activity: Activity, deviceFacade: DeviceFacade): AbsInstructStandard(activity, deviceFacade) {
    override fun name(): String {
        return "变焦-设置-持续放大"
    }

    override fun instruct() {
        // A new instruction object is built on each call, so no state carries over between runs.
        val instruction = ZoomInstruction(deviceFacade)
        instruction.zoomInContinuous(0) { callback ->
            if (callback.success) {
                showSuccess()
            } else {
                showError(callback.code, callback.message)
            }
        }
    }
}
