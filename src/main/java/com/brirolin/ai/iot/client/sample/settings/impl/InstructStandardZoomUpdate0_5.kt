/*
 * Sets the device's zoom factor to the fixed value 0.5 through a zoom update instruction. It then
 * shows success or the returned error code and message.
 */
package com.brirolin.ai.iot.client.sample.settings.impl

import android.app.Activity

import com.brirolin.core.device.facade.DeviceFacade
import com.brirolin.core.universal.instructions.ZoomInstruction

/**
 * Description: 变焦命令-设置-0.5倍
 */
class InstructStandardZoomUpdate0_5(activity: Activity, deviceFacade: DeviceFacade): AbsInstructStandard(activity, deviceFacade) {
    override fun name(): String {
        return "变焦-设置-0.5倍"
    }

    override fun instruct() {
        val instruction = ZoomInstruction(deviceFacade)
        // The only difference from the 0 and 1 variants is this Float argument.
        instruction.update(0.5f) { callback ->
            if (callback.success) {
                showSuccess()
            } else {
                showError(callback.code, callback.message)
            }
        }
    }
}
