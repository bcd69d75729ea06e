/*
 * Triggers buzzer playback through AlarmInstruction.playBuzzer. On success the text asks the user
 * to check the device for sound rather than confirming it. Failures pass their code and message to
 * showError.
 */
package com.brirolin.ai.iot.client.sample.settings.impl

import android.app.Activity

import com.brirolin.core.device.facade.DeviceFacade
import com.brirolin.core.universal.instructions.AlarmInstruction

internal class InstructStandardAlarmBuzzerPlay(activity: Activity, deviceFacade: DeviceFacade) :
    AbsInstructStandard(activity, deviceFacade) {

    override fun name(): String {
        return "警戒语音-立即播放"
    }

    override fun instruct() {
        AlarmInstruction(deviceFacade).playBuzzer {
            if (it.success) {
                showSuccess("请观察设备是否播放了语音。")
            } else {
                showError(it.code, it.message)
            }
        }
    }
}
