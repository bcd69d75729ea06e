/*
 * Formats the device storage card, but the format request is only issued from inside the block
 * handed to showWarning, so it is sent when that block runs rather than as soon as instruct
 * starts.
 */
package com.brirolin.ai.iot.client.sample.settings.impl

import android.app.Activity

import com.brirolin.core.device.facade.DeviceFacade
import com.brirolin.core.universal.instructions.StorageInstruction

class InstructStandardStorageFormat(
    activity: Activity,
    deviceFacade: DeviceFacade
) : AbsInstructStandard(activity, deviceFacade) {

    override fun name(): String {
        return "存储卡-格式化"
    }

    override fun instruct() {
        showWarning("确定要格式化存储卡吗？") {
            StorageInstruction(deviceFacade).format(60L) { ret ->
                dismissLoading()
                if (ret.success) {
                    showSuccess("格式化成功")
                } else {
                    showError(ret.code, ret.message)
                }
            }
        }
    }
}
