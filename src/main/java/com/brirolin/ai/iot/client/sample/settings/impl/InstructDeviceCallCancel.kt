/*
 * Sends a reject for the device's incoming call through DeviceCallInstruction.rejected. The
 * success flag of the returned result picks the outcome: success clears the loading state and
 * shows a confirmation, and failure shows the returned code and message.
 */
package com.brirolin.ai.iot.client.sample.settings.impl

import android.app.Activity
import com.brirolin.core.device.facade.DeviceFacade
import com.brirolin.core.universal.instructions.DeviceCallInstruction

class InstructDeviceCallCancel(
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
        return "拒接呼叫"
    }

    override fun instruct() {
        DeviceCallInstruction(deviceFacade)
            .rejected { ret ->
                if (ret.success) {
                    dismissLoading()
                    showSuccess("拒接呼叫成功")
                } else {
                    showError(ret.code, ret.message)
                }
            }
    }
}
