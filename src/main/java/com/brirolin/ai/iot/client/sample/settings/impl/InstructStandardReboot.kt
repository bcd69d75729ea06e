/*
 * Settings entry that reboots the device after a confirmation warning. The reboot command is sent
 * only from inside the block given to showWarning.
 */
package com.brirolin.ai.iot.client.sample.settings.impl

import android.app.Activity
import com.brirolin.core.device.facade.DeviceFacade
import com.brirolin.core.universal.instructions.BasicInstruction

class InstructStandardReboot(activity: Activity, deviceFacade: DeviceFacade) :
    AbsInstructStandard(activity, deviceFacade) {
    override fun name(): String {
        return "重启"
    }

    override fun instruct() {
        showWarning("确定要重启设备吗？") {
            BasicInstruction(deviceFacade).reboot {
                // Called before the branch, so it runs on success and failure alike.
                dismissLoading()
                if (it.success) {
                    showSuccess("重启成功")
                } else {
                    showError(it.code, it.message)
                }
            }
        }
    }
}
