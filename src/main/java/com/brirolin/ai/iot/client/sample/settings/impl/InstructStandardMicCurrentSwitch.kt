/*
 * Queries the microphone switch via MicrophoneInstruction.currentSwitch and shows the name of the
 * returned value; the ?. call turns a null data into the text null instead of an exception.
 */
package com.brirolin.ai.iot.client.sample.settings.impl

import android.app.Activity

import com.brirolin.core.device.facade.DeviceFacade
import com.brirolin.core.universal.instructions.MicrophoneInstruction

internal class InstructStandardMicCurrentSwitch(activity: Activity, deviceFacade: DeviceFacade) :
    AbsInstructStandard(activity, deviceFacade) {

    override fun name(): String {
        return "麦克风-查询-开关状态"
    }

    override fun instruct() {
        MicrophoneInstruction(deviceFacade).currentSwitch {
            if (it.success) {
                showSuccess("${it.data?.name}")
            } else {
                showError(it.code, it.message)
            }
        }
    }
}
