/*
 * Switches the microphone off by sending SwitchStatus.OFF through a MicrophoneInstruction built on
 * the deviceFacade, then shows either a success message or the returned error code and message.
 */
package com.brirolin.ai.iot.client.sample.settings.impl

import android.app.Activity
import com.brirolin.core.device.facade.DeviceFacade
import com.brirolin.core.universal.instructions.MicrophoneInstruction

class InstructStandardMicSwitchOFF (activity: Activity, deviceFacade: DeviceFacade) :
    AbsInstructStandard(activity, deviceFacade) {
    override fun name(): String {
        return "麦克风-关闭"
    }

    override fun instruct() {
        // A new MicrophoneInstruction is made on each call, and the outcome is handled in the
        // trailing lambda rather than in a return value.
        MicrophoneInstruction(deviceFacade).updateSwitch(
            MicrophoneInstruction.SwitchStatus.OFF
        ) {
            if (it.success) {
                showSuccess("关闭麦克风成功")
            } else {
                showError(it.code, it.message)
            }
        }
    }
}
