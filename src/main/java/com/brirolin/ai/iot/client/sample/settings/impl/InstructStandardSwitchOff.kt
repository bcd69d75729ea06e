/*
 * Turns the video-capture switch off by passing false to setDeviceSwitch; the success text only
 * confirms that the call succeeded and carries no returned data.
 */
package com.brirolin.ai.iot.client.sample.settings.impl

import android.app.Activity

import com.brirolin.core.device.facade.DeviceFacade
import com.brirolin.core.universal.instructions.BasicInstruction

class InstructStandardSwitchOff(
    activity: Activity,
    deviceFacade: DeviceFacade
) : AbsInstructStandard(activity, deviceFacade) {

    override fun name(): String {
        return "视频采集开关-关闭"
    }

    override fun instruct() {
        BasicInstruction(deviceFacade).setDeviceSwitch(false) {
            if (it.success) {
                showSuccess("关闭成功")
            } else {
                // Failures show the result's code and message.
                showError(it.code, it.message)
            }
        }
    }
}
