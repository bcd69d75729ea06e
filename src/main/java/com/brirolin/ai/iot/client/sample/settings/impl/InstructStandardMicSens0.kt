/*
 * Sets microphone pickup sensitivity to 0 through MicrophoneInstruction.updateSensitivity, the low
 * end of the 0 and 100 pair used by these instructions, and reports success or the failure's code
 * and message.
 */
package com.brirolin.ai.iot.client.sample.settings.impl

import android.app.Activity

import com.brirolin.core.device.facade.DeviceFacade
import com.brirolin.core.universal.instructions.MicrophoneInstruction

internal class InstructStandardMicSens0(activity: Activity, deviceFacade: DeviceFacade) :
    AbsInstructStandard(activity, deviceFacade) {

    override fun name(): String {
        return "麦克风-拾音灵敏度-0"
    }

    override fun instruct() {
        MicrophoneInstruction(deviceFacade).updateSensitivity(0) {
            if (it.success) {
                showSuccess("设置拾音灵敏度成功")
            } else {
                showError(it.code, it.message)
            }
        }
    }
}
