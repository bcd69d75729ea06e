/*
 * Turns the video-capture switch on by passing true to setDeviceSwitch, the counterpart of the off
 * command, which passes false.
 */
package com.brirolin.ai.iot.client.sample.settings.impl

import android.app.Activity

import com.brirolin.core.device.facade.DeviceFacade
import com.brirolin.core.universal.instructions.BasicInstruction

class InstructStandardSwitchOn(
    activity: Activity,
    deviceFacade: DeviceFacade
) : AbsInstructStandard(activity, deviceFacade) {

    override fun name(): String {
        return "视频采集开关-开启"
    }

    override fun instruct() {
        BasicInstruction(deviceFacade).setDeviceSwitch(true) {
            // Only the success flag is checked; any data in the result is ignored.
            if (it.success) {
                showSuccess("开启成功")
            } else {
                showError(it.code, it.message)
            }
        }
    }
}
