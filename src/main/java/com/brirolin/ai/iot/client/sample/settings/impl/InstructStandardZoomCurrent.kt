/*
 * Queries the device for its current zoom factor and shows the returned value on success, or the
 * error code and message on failure.
 */
package com.brirolin.ai.iot.client.sample.settings.impl

import android.app.Activity

import com.brirolin.core.device.facade.DeviceFacade
import com.brirolin.core.universal.instructions.ZoomInstruction

/**
 * Description: 变焦命令-当前倍数
 */
class InstructStandardZoomCurrent(activity: Activity, deviceFacade: DeviceFacade): AbsInstructStandard(activity, deviceFacade) {
    override fun name(): String {
        return "变焦-查询-当前倍数"
    }

    override fun instruct() {
        val instruction = ZoomInstruction(deviceFacade)
        instruction.current { callback ->
            if (callback.success) {
                // The data field goes into the message as it arrives, with no formatting.
                showSuccess("当前倍数: ${callback.data}")
            } else {
                showError(callback.code, callback.message)
            }
        }
    }
}
