/*
 * Hangs up the current call through DeviceCallInstruction.hangup. The success flag of the returned
 * result picks the outcome: success clears the loading state and shows a confirmation, and failure
 * shows the returned code and message.
 */
package com.brirolin.ai.iot.client.sample.settings.impl

import android.app.Activity
import com.brirolin.core.device.facade.DeviceFacade
import com.brirolin.core.universal.instructions.DeviceCallInstruction

class InstructDeviceCallOff(
    activity: Activity,
    deviceFacade: DeviceFacade,
) : AbsInstructStandard(
    activity = activity,
    deviceFacade = deviceFacade,
) {
    companion object {
        private const val TAG: String = "InstructCallVideoOn"
    }

    override fun name(): String {
        return "挂断通话"
    }

    override fun instruct() {
        DeviceCallInstruction(deviceFacade)
            .hangup { ret ->
                if (ret.success) {
                    dismissLoading()
                    showSuccess("挂断通话")
                } else {
                    showError(ret.code, ret.message)
                }
            }
    }
}
