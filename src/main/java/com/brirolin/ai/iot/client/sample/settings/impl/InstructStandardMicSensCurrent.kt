/*
 * Queries the current microphone pickup sensitivity through the deviceFacade and shows that value,
 * or the failure's code and message.
 */
package com.brirolin.ai.iot.client.sample.settings.impl

import android.app.Activity
import com.brirolin.core.device.facade.DeviceFacade
import com.brirolin.core.universal.instructions.MicrophoneInstruction

class InstructStandardMicSensCurrent(activity: Activity, deviceFacade: DeviceFacade) :
    AbsInstructStandard(activity, deviceFacade) {
    override fun name(): String {
        return "麦克风-拾音灵敏度-查询"
    }

    override fun instruct() {
        MicrophoneInstruction(deviceFacade).currentSensitivity({
            if (it.success) {
                // it.data is joined by string concatenation, so a null value shows as the text
                // null instead of throwing.
                showSuccess("当前拾音灵敏度为" + it.data);
            } else {
                showError(it.code, it.message);
            }
        })
    }
}
