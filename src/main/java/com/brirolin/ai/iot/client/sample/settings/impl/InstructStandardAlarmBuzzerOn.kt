/*
 * Asks AlarmInstruction, built over the shared deviceFacade, to set the buzzer status to true,
 * then routes the asynchronous result to showSuccess on success or to showError with its code and
 * message.
 */
package com.brirolin.ai.iot.client.sample.settings.impl

import android.app.Activity

import com.brirolin.core.device.facade.DeviceFacade
import com.brirolin.core.universal.instructions.AlarmInstruction

internal class InstructStandardAlarmBuzzerOn(activity: Activity, deviceFacade: DeviceFacade) :
    AbsInstructStandard(activity, deviceFacade) {

    override fun name(): String {
        return "警戒语音-开启"
    }

    override fun instruct() {
        AlarmInstruction(deviceFacade).updateBuzzerStatus(true) {
            if (it.success) {
                showSuccess("开启警戒语音成功")
            } else {
                showError(it.code, it.message)
            }
        }
    }
}
