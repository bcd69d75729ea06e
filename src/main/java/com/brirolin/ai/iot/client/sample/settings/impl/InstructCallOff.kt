/*
 * Sends a hang-up instruction to the device, then shows a success dialog if it succeeds or an
 * error dialog with the returned code and message if it fails.
 */
package com.brirolin.ai.iot.client.sample.settings.impl

import android.app.Activity
import com.brirolin.core.device.facade.DeviceFacade
import com.brirolin.core.universal.instructions.CallDeviceInstruction

class InstructCallOff(activity: Activity, deviceFacade: DeviceFacade) : AbsInstructStandard(activity, deviceFacade) {

    override fun name(): String {
        return "呼叫-通话挂断"
    }

    override fun instruct() {
        CallDeviceInstruction(deviceFacade).hangup {
            if (it.success) {
                dismissLoading();
                showSuccess("挂断成功")
            } else {
                showError(it.code, it.message)
            }
        }
    }

}
