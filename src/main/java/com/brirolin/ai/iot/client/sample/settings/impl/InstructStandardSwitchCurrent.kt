/*
 * Queries the current video-capture switch state through BasicInstruction and puts the returned
 * data directly into the success message.
 */
package com.brirolin.ai.iot.client.sample.settings.impl

import android.app.Activity

import com.brirolin.core.device.facade.DeviceFacade
import com.brirolin.core.universal.instructions.BasicInstruction

class InstructStandardSwitchCurrent(activity: Activity, deviceFacade: DeviceFacade) :
    AbsInstructStandard(activity, deviceFacade) {
    override fun name(): String = "视频采集-查询-当前状态"

    override fun instruct() {
        BasicInstruction(deviceFacade).queryDeviceSwitch {
            if (it.success) {
                // The data is placed in a string template, so a null value appears as the text
                // null.
                showSuccess("当前状态: ${it.data}")
            } else {
                showError(it.code, it.message)
            }
        }
    }
}
