/*
 * Switches the microphone on by sending SwitchStatus.ON through a MicrophoneInstruction built on
 * the deviceFacade, then shows either success or the returned error.
 */
package com.brirolin.ai.iot.client.sample.settings.impl

import android.app.Activity
import com.brirolin.core.device.facade.DeviceFacade
import com.brirolin.core.universal.instructions.MicrophoneInstruction

class InstructStandardMicSwitchON (activity: Activity, deviceFacade: DeviceFacade) :
    AbsInstructStandard(activity, deviceFacade) {
    override fun name(): String {
        return "麦克风-开启"
    }

    override fun instruct() {
        MicrophoneInstruction(deviceFacade).updateSwitch(MicrophoneInstruction.SwitchStatus.ON) {
            // On failure, the response's own code and message are passed to showError unchanged,
            // so the device's reason reaches the user as it came.
            if (it.success) {
                showSuccess("开启麦克风成功")
            } else {
                showError(it.code, it.message)
            }
        }
    }
}
