/*
 * Queries through AlarmInstruction.currentBuzzerStatus whether the buzzer broadcast is enabled,
 * and reports the answer or the failure's code and message.
 */
package com.brirolin.ai.iot.client.sample.settings.impl

import android.app.Activity

import com.brirolin.core.device.facade.DeviceFacade
import com.brirolin.core.universal.instructions.AlarmInstruction

internal class InstructStandardAlarmBuzzerState(activity: Activity, deviceFacade: DeviceFacade) :
    AbsInstructStandard(activity, deviceFacade) {

    override fun name(): String {
        return "警戒语音-播报功能是否开启"
    }

    override fun instruct() {
        AlarmInstruction(deviceFacade).currentBuzzerStatus {
            if (it.success) {
                // Only data exactly equal to true reads as on; false and null both show off.
                showSuccess("警戒语音状态：${if (it.data == true) "开启" else "关闭"}")
            } else {
                showError(it.code, it.message)
            }
        }
    }
}
