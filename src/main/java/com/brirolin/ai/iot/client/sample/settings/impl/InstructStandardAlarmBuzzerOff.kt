/*
 * Turns the device's alarm buzzer off by passing false to AlarmInstruction.updateBuzzerStatus. It
 * then shows a success message or the returned error code and message.
 */
package com.brirolin.ai.iot.client.sample.settings.impl

import android.app.Activity
import com.brirolin.core.device.facade.DeviceFacade
import com.brirolin.core.universal.instructions.AlarmInstruction

class InstructStandardAlarmBuzzerOff(
    activity: Activity,
    deviceFacade: DeviceFacade,
) : AbsInstructStandard(
    activity = activity,
    deviceFacade = deviceFacade
) {
    override fun name(): String {
        return "警戒语音-关闭"
    }

    override fun instruct() {
        AlarmInstruction(deviceFacade).updateBuzzerStatus(false) { ret ->
            if (ret.success) {
                showSuccess("关闭警戒语音成功")
            } else {
                showError(ret.code, ret.message)
            }
        }
    }
}
