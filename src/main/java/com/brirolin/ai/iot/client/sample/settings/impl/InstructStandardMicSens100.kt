/*
 * Sets microphone pickup sensitivity to 100 through MicrophoneInstruction.updateSensitivity; apart
 * from the value it matches the sensitivity-0 instruction, showing the same success text or
 * forwarding code and message to showError.
 */
package com.brirolin.ai.iot.client.sample.settings.impl

import android.app.Activity

import com.brirolin.core.device.facade.DeviceFacade
import com.brirolin.core.universal.instructions.MicrophoneInstruction

internal class InstructStandardMicSens100(activity: Activity, deviceFacade: DeviceFacade) :
    AbsInstructStandard(activity, deviceFacade) {

    override fun name(): String {
        return "麦克风-拾音灵敏度-100"
    }

    override fun instruct() {
        MicrophoneInstruction(deviceFacade).updateSensitivity(100) {
            if (it.success) {
                showSuccess("设置拾音灵敏度成功")
            } else {
                showError(it.code, it.message)
            }
        }
    }
}
