/*
 * Sends a call-cancel instruction to the device, then shows a success dialog if it succeeds or an
 * error dialog with the returned code and message if it fails.
 */
package com.brirolin.ai.iot.client.sample.settings.impl

import android.app.Activity
import com.brirolin.core.device.facade.DeviceFacade
import com.brirolin.core.universal.instructions.CallDeviceInstruction

class InstructCallCancel(activity: Activity, deviceFacade: DeviceFacade) : AbsInstructStandard(activity, deviceFacade) {

    override fun name(): String {
        return "呼叫-通话取消"
    }

    override fun instruct() {
        CallDeviceInstruction(deviceFacade).cancel {
            if (it.success) {
                dismissLoading();
                showSuccess("取消成功")
            } else {
                showError(it.code, it.message);
            }
        }
    }

}
