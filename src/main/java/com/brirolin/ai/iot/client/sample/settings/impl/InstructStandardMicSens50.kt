/*
 * Sets the microphone pickup sensitivity to a fixed level of 50 through the shared deviceFacade,
 * then reports the response through showSuccess or through showError with the response's code and
 * message.
 */
package com.brirolin.ai.iot.client.sample.settings.impl

import android.app.Activity
import com.brirolin.core.device.facade.DeviceFacade
import com.brirolin.core.universal.instructions.MicrophoneInstruction

class InstructStandardMicSens50(activity: Activity, deviceFacade: DeviceFacade) :
    AbsInstructStandard(activity, deviceFacade) {
    override fun name(): String {
        return "麦克风-拾音灵敏度-50"
    }

    override fun instruct() {
        // The value 50 is hard-coded, so keep it in step with the label from name(), which also
        // ends in 50.
        MicrophoneInstruction(deviceFacade).updateSensitivity(50, {
            if (it.success) {
                showSuccess("设置拾音灵敏度成功")
            } else {
                showError(it.code, it.message)
            }
        })
    }
}
